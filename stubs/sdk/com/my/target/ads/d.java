// Stand-in for the myTarget ad network's SDK: the rewarded ad.
package com.my.target.ads;

import android.content.Context;

public final class d extends FullscreenAd {

    /** The listener of the ad's events. */
    public b_2 d;

    public d(int slotId, Context context) {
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
     * Each show grants the reward; the real ad waits for the user to earn it.
     */
    @Override
    void onCompleted() {
        if (d != null) d.onReward(new c(), this);
    }

    @Override
    void onDismissed() {
        if (d != null) d.onDismiss(this);
    }

    public interface b_2 {
        void onLoad(d ad);

        void onNoAd(String reason, d ad);

        void onClick(d ad);

        void onDisplay(d ad);

        void onDismiss(d ad);

        void onReward(c reward, d ad);
    }
}
