/*
 * Loads and shows an interstitial through one ad object built from the slot ID, with this class as
 * its callback receiver. onPrepare() releases any previous ad, builds a new one with age and
 * gender targeting, and loads it with the bid request's ID when there is one. The ad's callbacks
 * turn into notifyLoaded(), failLoad(), notifyShown() and notifyClicked(), and a dismiss schedules
 * disposal. onShow() first sends the pending bid through sendBid() and then shows the stored ad.
 */
package com.cleversolutions.adapters.mytarget;

import com.cleversolutions.ads.TargetingSettings;

/**
 * Interstitial adapter that holds one ad object; onPrepare() recreates it on every load.
 */
public final class MyTargetInterstitialAd extends com.cleversolutions.ads.mediation.BaseMediationAd implements com.my.target.ads.b_2.b_3 {

    private final int slotId;
    /**
     * May be null, in which case the ad always loads without a bid and showing sends nothing.
     */
    private final MyTargetBidRequest bidRequest;

    /**
     * Replaced by every onPrepare() and set to null by onDispose().
     */
    private com.my.target.ads.b_2 ad;

    public MyTargetInterstitialAd(int slotId, MyTargetBidRequest bidRequest) {
        this.slotId = slotId;
        this.bidRequest = bidRequest;
    }

    @Override
    protected void releaseTarget(Object target) {
        super.releaseTarget(target);
        // Only ad objects of this type get d() called on them; any other target only goes through
        // the base release.
        if (target instanceof com.my.target.ads.b_2) {
            com.my.target.ads.b_2 interstitialAd = (com.my.target.ads.b_2) target;
            interstitialAd.d();
        }
    }

    @Override
    public void onDispose() {
        super.onDispose();
        invokeOnTarget(ad);
        ad = null;
    }

    @Override
    protected void onPrepare() {
        try {
            com.my.target.ads.b_2 interstitialAd = this.ad;
            // The old ad is handled directly rather than through invokeOnTarget(). Any exception
            // is only logged, so a new ad is still built.
            if (interstitialAd != null) interstitialAd.d();
        } catch (Throwable ex) {
            logError("On destroy error: " + ex);
        }

        com.my.target.ads.b_2 newAd = new com.my.target.ads.b_2(slotId, getInternalManager().getContext());
        // Stores this adapter in the new ad's d field; this class implements the callback
        // interface whose methods follow.
        newAd.d = this;
        newAd.a(false);

        com.my.target.common.b_2 customParams = newAd.getCustomParams();

        TargetingSettings targeting = com.cleversolutions.ads.android.MobileAds.getDefaultSettings();
        customParams.b(targeting.getYearOfBirth());
        // Gender values 1 and 2 are passed unchanged; any other value becomes -1.
        switch (targeting.getGender()) {
            case 1:
                customParams.a(1);
                break;
            case 2:
                customParams.a(2);
                break;
            default:
                customParams.a(-1);
        }
        // Assigned before loading starts so that onShow(), isReadyToShow() and isAvailable() see the new ad.
        this.ad = newAd;
        MyTargetBidRequest bidRequest = this.bidRequest;
        if (bidRequest != null) {
            // A null bid ID falls through to the plain a() load below.
            String bidToken = bidRequest.getAdm();
            if (bidToken != null) {
                logInfo("Load with bid: " + bidToken);
                newAd.a(bidToken);
                return;
            }
        }
        newAd.a();
    }

    @Override
    protected void onStart() {
        // Every start prepares a new ad, with no check for one that is already loaded.
        postPrepare();
    }

    /**
     * The pending bid ID is sent before a(getActivity()) is called on the ad. The ad is not null-checked
     * here; isReadyToShow() returns false while it is null.
     */
    @Override
    protected void onShow() {
        MyTargetBidRequest bidRequest = this.bidRequest;
        if (bidRequest != null) bidRequest.sendBid();

        com.my.target.ads.b_2 interstitialAd = this.ad;
        interstitialAd.a(getActivity());
    }

    @Override
    public boolean isReadyToShow() {
        return super.isReadyToShow() && ad != null;
    }

    // ---- Listeners

    @Override
    public void onClick(com.my.target.ads.b_2 p0) {
        notifyClicked();
    }

    @Override
    public void onDismiss(com.my.target.ads.b_2 p0) {
        // Disposal is deferred; onDispose() then handles the ad and sets the field to null.
        disposeLater();
    }

    @Override
    public void onDisplay(com.my.target.ads.b_2 p0) {
        notifyShown();
    }

    @Override
    public void onLoad(com.my.target.ads.b_2 p0) {
        notifyLoaded();
    }

    /**
     * The ad is kept after a failure; the next onPrepare() or onDispose() releases it.
     */
    @Override
    public void onNoAd(String reason, com.my.target.ads.b_2 p1) {
        failLoad(reason, -1F);
    }

    @Override
    public void onVideoCompleted(com.my.target.ads.b_2 p0) {
    }

    @Override
    public boolean isAvailable() {
        if (super.isAvailable()) {
            com.my.target.ads.b_2 interstitialAd = this.ad;
            // Available only when the base allows it and the ad's e() returns non-null. A null ad
            // counts as unavailable.
            if ((interstitialAd != null ? interstitialAd.e() : null) != null)
                return true;
        }
        return false;
    }
}
