/*
 * Maps the numeric code from error.a() to a message, an error code and a retry delay, then passes
 * them to failLoadWithCode on the given ad. Expired ads (1001, delay 5), lost connections (2,
 * delay 10) and configuration problems (0, delay 360) fail at once with their own delays. Code 8
 * only logs that a load is already running and reports no failure. The other cases choose a
 * message, with error code 3 for no fill, 2 for server errors and 0 for the rest, and fail with
 * the default delay.
 */
package com.cleversolutions.adapters.vungle;

import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.vungle.warren.error.a_2;

// Translates Vungle error codes into load failures of the mediation ad
public final class VungleErrorMapper {
    public static void reportError(BaseMediationAd ad, a_2 error) {
        // A null error fails with code 0 and the default delay.
        if (error == null) {
            ad.failLoadWithCode("Unknown error", 0, -1F);
            return;
        }
        String errorMessage;
        int errorCode = 0;

        switch (error.a()) {
            case 4:
            case 37:
                ad.failLoadWithCode("Ad Expired", 1001, 5f);
                return;

            case 1:
                errorMessage = "No Fill";
                errorCode = 3;
                break;
            case 11:
            case 20:
            case 23:
            case 24:
            case 33:
            case 38:
                ad.failLoadWithCode("No connection", 2, 10f);
                return;
            case 13:
            case 17:
            case 18:
            case 19:
            case 36:
            case 35:
            case 34:
            case 28:
            case 30:
            case 29:
            case 3:
            case 5:
            case 12:
                ad.failLoadWithCode("Invalid configuration", 0, 360f);
                return;
            case 6:
            case 7:
            case 9:
            case 16:
                errorMessage = "Not initialized";
                break;
            case 14:
            case 21:
            case 22:
            case 26:
                errorCode = 2;
                errorMessage = "Server error";
                break;
            case 27:
                errorMessage = "WebView Error";
                break;
            case 10:
            case 25:
                errorMessage = "Operation canceled";
                break;
            case 31:
                errorMessage = "WebView Error";
                break;
            case 15:
                errorMessage = "Already playing";
                break;
            case 32:
                errorMessage = "WebView Error";
                break;
            case 8:
                ad.logInfo("Ad already in loading state");
                return;
            // Any code not listed, for example 99, ends here and fails as "Unknown error" with
            // code 0.
            default:
                errorMessage = "Unknown error";
                break;
        }
        // -1F is the default retry delay.
        ad.failLoadWithCode(errorMessage, errorCode, -1F);
    }
}
