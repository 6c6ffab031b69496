// Stand-in for the InMobi SDK: written from this project's calls alone.
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;
import com.inmobi.sdk.InMobiSdk;

/**
 * The SDK's auction, run in process: a placement id of at least 10 digits fills with InMobi's own
 * demand at the format's price; a smaller (empty or unknown) one answers no fill. Results arrive
 * on the main looper.
 */
final class InMobiDemand {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    interface Result {
        void onResult(a_2 info, b_2 status);
    }

    private InMobiDemand() {
    }

    static void request(long placementId, double price, Result result) {
        MAIN.postDelayed(() -> {
            if (!InMobiSdk.isInitialized())
                result.onResult(null, new b_2(b_2.a_2.SDK_NOT_INITIALIZED));
            else if (placementId < 1_000_000_000L)
                result.onResult(null, new b_2(b_2.a_2.NO_FILL));
            else
                result.onResult(new a_2(price, "InMobi", placementId), null);
        }, 100);
    }
}
