// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): written from this project's calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry of the SDK: init with the app id, then the ad manager. Every callback comes later from
 * the main looper. The stand-in serves any code id made of digits; another one (empty or not a
 * code id) is unknown and answers no-fill (error 20001).
 */
public final class TTAdSdk {

    public static final String VERSION = "5.0.0.1";

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile boolean initialized;

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    private TTAdSdk() {
    }

    /** Starts the SDK for the app id (digits); the callback hears the result. */
    public static void init(Context context, String appId, InitCallback callback) {
        MAIN.post(() -> {
            if (context == null || !isCodeId(appId)) {
                callback.fail(4000, "Invalid app id: " + appId);
                return;
            }
            initialized = true;
            callback.success();
        });
    }

    public static boolean isInitSuccess() {
        return initialized;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    static boolean isCodeId(String id) {
        return id != null && !id.isEmpty() && id.chars().allMatch(Character::isDigit);
    }
}
