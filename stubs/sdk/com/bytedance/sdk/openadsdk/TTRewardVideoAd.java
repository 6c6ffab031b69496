// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): written from this project's calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

/**
 * A loaded rewarded video. A show covers the activity (a tap is a click) and plays to its end by
 * itself: shown, video complete, reward verified, closed. An ad shows once; another show is a
 * video error.
 */
public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verified, int amount, String name, int code, String message);

        void onSkippedVideo();
    }

    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd() {
    }

    /** The stand-in's screen has no download bar either way. */
    public void setShowDownLoadBar(boolean show) {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        TTAdSdk.MAIN.post(() -> {
            if (listener == null) return;
            if (shown || activity == null || activity.isFinishing()) {
                listener.onVideoError();
                return;
            }
            shown = true;
            View screen = AdViews.cover(activity);
            screen.setOnClickListener(v -> listener.onAdVideoBarClick());
            listener.onAdShow();
            TTAdSdk.MAIN.post(() -> {
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "reward", 0, null);
                TTAdSdk.MAIN.post(() -> {
                    AdViews.remove(screen);
                    listener.onAdClose();
                });
            });
        });
    }
}
