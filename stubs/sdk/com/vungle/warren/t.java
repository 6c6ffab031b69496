// Stand-in for the Vungle SDK (not served by Maven Central): the load callback.
package com.vungle.warren;

import com.vungle.warren.error.a_2;

/** Hears the end of a load, on the main thread. */
public interface t {

    void onAdLoad(String placement);

    void onError(String placement, a_2 error);
}
