// Stand-in for the myTarget ad network's SDK: what its interstitial and rewarded ads share (load
// by slot or bid, show, destroy).
package com.my.target.ads;

import android.content.Context;

import com.my.target.common.MyTargetSdk;

abstract class FullscreenAd {

    private final int slotId;
    private final com.my.target.common.b_2 customParams = new com.my.target.common.b_2();
    private boolean mediationEnabled = true;
    private boolean destroyed;
    private String loadedAd;

    FullscreenAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    /** Whether the ad may be served through another mediation. */
    public void a(boolean mediationEnabled) {
        this.mediationEnabled = mediationEnabled;
    }

    public com.my.target.common.b_2 getCustomParams() {
        return customParams;
    }

    /** Loads an ad for the slot. */
    public void a() {
        load(null);
    }

    /** Loads the ad of a won bid. */
    public void a(String bidId) {
        load(bidId);
    }

    /** Shows the loaded ad; with no user it plays to its end and closes by itself. */
    public void a(Context context) {
        if (destroyed || loadedAd == null) return;
        loadedAd = null;
        post(0, this::onDisplayed);
        post(100, this::onCompleted);
        post(200, this::onDismissed);
    }

    /** Releases the ad; no callback follows. */
    public void d() {
        destroyed = true;
        loadedAd = null;
    }

    /** The loaded ad, or null while none is ready. */
    public Object e() {
        return loadedAd;
    }

    private void load(String bidId) {
        String ad = MyTargetSdk.load(slotId, bidId);
        post(50, () -> {
            if (ad == null) {
                onNoAd("No ad for slot " + slotId);
            } else {
                loadedAd = ad;
                onLoaded();
            }
        });
    }

    private void post(long delayMs, Runnable callback) {
        MyTargetSdk.post(delayMs, () -> {
            if (!destroyed) callback.run();
        });
    }

    abstract void onLoaded();

    abstract void onNoAd(String reason);

    abstract void onDisplayed();

    /** The end of the ad: the video completed or the reward earned. */
    abstract void onCompleted();

    abstract void onDismissed();
}
