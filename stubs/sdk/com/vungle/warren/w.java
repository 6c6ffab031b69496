// Stand-in for the Vungle SDK (not served by Maven Central): the play callback.
package com.vungle.warren;

import com.vungle.warren.error.a_2;

/** Hears what a shown ad does, on the main thread. */
public interface w {

    void creativeId(String creativeId);

    void onAdStart(String placement);

    void onAdViewed(String placement);

    void onAdClick(String placement);

    void onAdLeftApplication(String placement);

    void onAdRewarded(String placement);

    void onAdEnd(String placement);

    void onAdEnd(String placement, boolean completed, boolean clicked);

    void onError(String placement, a_2 error);
}
