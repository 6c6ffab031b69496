// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): written from this project's calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/**
 * A loaded full-screen video. A show covers the activity (a tap is a click) and plays to its end
 * by itself: shown, video complete, closed. An ad shows once.
 */
public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final AdSlot slot;
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        TTAdSdk.MAIN.post(() -> {
            if (shown || activity == null || activity.isFinishing()) {
                Log.w("Pangle", "Full-screen ad " + slot.codeId + " cannot show");
                return;
            }
            shown = true;
            View screen = AdViews.cover(activity);
            screen.setOnClickListener(v -> {
                if (listener != null) listener.onAdVideoBarClick();
            });
            if (listener != null) listener.onAdShow();
            TTAdSdk.MAIN.post(() -> {
                if (listener != null) listener.onVideoComplete();
                TTAdSdk.MAIN.post(() -> {
                    AdViews.remove(screen);
                    if (listener != null) listener.onAdClose();
                });
            });
        });
    }
}
