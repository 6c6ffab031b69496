// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): written from this project's calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import java.util.Collections;
import java.util.List;

/** Loads the ads of a slot: the result reaches the listener from the main looper. */
public class TTAdNative {

    static final int NO_AD = 20001;
    static final int NOT_INITIALIZED = 4000;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        TTAdSdk.MAIN.post(() -> {
            // Any all-digit code id fills with exactly one ad, whatever the slot's ad count,
            // unlike Pangle, which fills from its servers.
            int error = check(slot);
            if (error != 0) listener.onError(error, message(error));
            else listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot)));
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        TTAdSdk.MAIN.post(() -> {
            int error = check(slot);
            if (error != 0) {
                listener.onError(error, message(error));
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(slot));
            // Cached follows the load at once here, while Pangle sends it only after downloading
            // the video.
            listener.onFullScreenVideoCached();
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        TTAdSdk.MAIN.post(() -> {
            int error = check(slot);
            if (error != 0) {
                listener.onError(error, message(error));
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }

    /** 0 when the slot can be served, else the error code: not initialized, or no ad. */
    private static int check(AdSlot slot) {
        if (!TTAdSdk.isInitSuccess()) return NOT_INITIALIZED;
        return TTAdSdk.isCodeId(slot.codeId) ? 0 : NO_AD;
    }

    private static String message(int code) {
        return code == NO_AD ? "No ad to show" : "SDK not initialized";
    }
}
