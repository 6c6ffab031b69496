// Stands in for the Mintegral SDK (com.mbridge.msdk): its start, with the app's id and key, and
// the bid tokens that its bid manager issues and its ad handlers redeem.
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MBridgeSdk {

    public static final String VERSION = "16.0.0";

    /** Hears the result of init. */
    public interface InitListener {
        void onInitDone(boolean success, String message);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    // Issued bid tokens: token -> "placementId/unitId" of the request
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static volatile boolean initialized;

    private MBridgeSdk() {
    }

    /** Starts the SDK for the app: a non-empty app id and key are required. */
    public static void init(Context context, String appId, String appKey, InitListener listener) {
        boolean valid = context != null && appId != null && !appId.isEmpty()
                && appKey != null && !appKey.isEmpty();
        post(() -> {
            if (valid) initialized = true;
            listener.onInitDone(valid, valid ? "" : "Invalid app id or key");
        }, 0L);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Runs the callback later on the main looper, as the SDK answers. */
    public static void post(Runnable callback, long delayMs) {
        MAIN.postDelayed(callback, delayMs);
    }

    /** Ids are decimal numbers other than zero: anything else is unknown to the network. */
    public static boolean isKnownUnit(String placementId, String unitId) {
        return isId(placementId) && isId(unitId);
    }

    private static boolean isId(String id) {
        return id != null && id.matches("[0-9]+") && !id.matches("0+");
    }

    /** Issues the token that loads the bid's ad on the placement and unit of the request. */
    public static String issueToken(String placementId, String unitId, String bidId) {
        String token = "mbt-" + placementId + "-" + unitId + "-" + bidId;
        TOKENS.put(token, placementId + "/" + unitId);
        return token;
    }

    /** A token loads one ad, on the placement and unit it was issued for. */
    public static boolean redeemToken(String token, String placementId, String unitId) {
        return token != null && TOKENS.remove(token, placementId + "/" + unitId);
    }
}
