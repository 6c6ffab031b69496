// Stand-in for the AppLovin (MAX) SDK: written from this project's calls alone.
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;
import com.applovin.impl.sdk.c.a_2;
import com.applovin.sdk.AppLovinSdk;

/**
 * The SDK's auction, run in process: an ad unit id of 16 hex digits fills with the SDK's own
 * demand at the format's price; an empty or unknown one answers no fill once the internal load
 * retries (setting "mra") are spent. Results arrive on the main looper.
 */
final class MaxDemand {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    interface Result {
        void onResult(MaxAd ad, MaxError error);
    }

    private MaxDemand() {
    }

    static void request(AppLovinSdk sdk, String adUnitId, double revenue, Result result) {
        if (!sdk.isInitialized()) {
            MAIN.post(() -> result.onResult(null, new MaxError(-1, "SDK is not initialized")));
            return;
        }
        int retries = sdk.getCoreSdk().K().get(a_2.M);
        attempt(adUnitId, revenue, Math.max(retries, 0), result);
    }

    private static void attempt(String adUnitId, double revenue, int retriesLeft, Result result) {
        MAIN.postDelayed(() -> {
            if (adUnitId != null && adUnitId.matches("[0-9a-fA-F]{16}")) {
                result.onResult(new MaxAd("AppLovin", revenue), null);
            } else if (retriesLeft > 0) {
                attempt(adUnitId, revenue, retriesLeft - 1, result);
            } else {
                result.onResult(null, new MaxError(MaxError.NO_FILL, "No fill for ad unit '" + adUnitId + "'"));
            }
        }, 100);
    }
}
