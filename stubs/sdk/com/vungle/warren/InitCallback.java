// Stand-in for the Vungle SDK (not served by Maven Central): the start callback.
package com.vungle.warren;

import com.vungle.warren.error.a_2;

/** Hears the end of Vungle.init, on the main thread. */
public interface InitCallback {

    void onSuccess();

    void onError(a_2 error);
}
