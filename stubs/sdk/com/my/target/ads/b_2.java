// Stand-in for the myTarget ad network's SDK: the interstitial ad.
package com.my.target.ads;

import android.content.Context;

public final class b_2 extends FullscreenAd {

    /** The listener of the ad's events. */
    public b_3 d;

    public b_2(int slotId, Context context) {
        super(slotId, context);
    }

    @Override
    void onLoaded() {
        if (d != null) d.onLoad(this);
    }

    @Override
    void onNoAd(String reason) {
        if (d != null) d.onNoAd(reason, this);
    }

    @Override
    void onDisplayed() {
        if (d != null) d.onDisplay(this);
    }

    /**
     * Every show reports a completed video; the real interstitial does so only for video
     * creatives.
     */
    @Override
    void onCompleted() {
        if (d != null) d.onVideoCompleted(this);
    }

    @Override
    void onDismissed() {
        if (d != null) d.onDismiss(this);
    }

    public interface b_3 {
        void onLoad(b_2 ad);

        void onNoAd(String reason, b_2 ad);

        void onClick(b_2 ad);

        void onDisplay(b_2 ad);

        void onDismiss(b_2 ad);

        void onVideoCompleted(b_2 ad);
    }
}
