// Stand-in for the InMobi SDK: written from this project's calls alone.
package com.inmobi.ads;

import android.content.Context;

/**
 * A full-screen ad of a placement. No user taps in this stand-in: a show displays the ad, plays it
 * to the end (unlocking the rewards) and dismisses it by itself.
 */
public final class InMobiInterstitial {

    private final long placementId;
    private InterstitialAdEventListener listener;
    private a_2 loaded;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        if (context == null) throw new IllegalArgumentException("Context is null");
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        InMobiDemand.request(placementId, 3.0, (info, status) -> {
            loaded = info;
            InterstitialAdEventListener l = listener;
            if (l == null) return;
            if (info != null) l.onAdLoadSucceeded(this, info);
            else l.onAdLoadFailed(this, status);
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void show() {
        if (loaded == null) throw new IllegalStateException("Ad is not ready");
        loaded = null;
        InMobiDemand.MAIN.post(() -> {
            if (listener != null) listener.onAdDisplayed(this);
        });
        InMobiDemand.MAIN.postDelayed(() -> {
            if (listener != null) listener.onRewardsUnlocked(this);
        }, 300);
        InMobiDemand.MAIN.postDelayed(() -> {
            if (listener != null) listener.onAdDismissed(this);
        }, 500);
    }

    public void destroy() {
        loaded = null;
        listener = null;
    }
}
