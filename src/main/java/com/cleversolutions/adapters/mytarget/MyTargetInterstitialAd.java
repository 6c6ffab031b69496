package com.cleversolutions.adapters.mytarget;

import com.cleversolutions.ads.m;

/**
 * Interstitial adapter that holds one ad object; g() recreates it on every load.
 */
public final class MyTargetInterstitialAd extends com.cleversolutions.ads.mediation.d implements com.my.target.ads.b_2.b_3 {

    private final int slotId;
    private final MyTargetBidRequest bidRequest;

    private com.my.target.ads.b_2 ad;

    public MyTargetInterstitialAd(int slotId, MyTargetBidRequest bidRequest) {
        this.slotId = slotId;
        this.bidRequest = bidRequest;
    }

    @Override
    protected void a(Object target) {
        super.a(target);
        if (target instanceof com.my.target.ads.b_2) {
            com.my.target.ads.b_2 interstitialAd = (com.my.target.ads.b_2) target;
            interstitialAd.d();
        }
    }

    @Override
    public void d() {
        super.d();
        b(ad);
        ad = null;
    }

    @Override
    protected void g() {
        // The old ad is destroyed first; an error there is only logged, so the new load still
        // runs.
        try {
            com.my.target.ads.b_2 interstitialAd = this.ad;
            if (interstitialAd != null) interstitialAd.d();
        } catch (Throwable ex) {
            d("On destroy error: " + ex);
        }

        com.my.target.ads.b_2 newAd = new com.my.target.ads.b_2(slotId, w().getContext());
        // The listener is set on the new ad before loading, so every callback reaches this
        // instance.
        newAd.d = this;
        newAd.a(false);

        com.my.target.common.b_2 customParams = newAd.getCustomParams();

        m targeting = com.cleversolutions.ads.android.a_2.d();
        customParams.b(targeting.b());
        // Only targeting values 1 and 2 are passed through; any other value is sent as -1.
        switch (targeting.a()) {
            case 1:
                customParams.a(1);
                break;
            case 2:
                customParams.a(2);
                break;
            default:
                customParams.a(-1);
        }
        // Assigned before loading starts so that n_(), o_() and s_() see the new ad.
        this.ad = newAd;
        MyTargetBidRequest bidRequest = this.bidRequest;
        if (bidRequest != null) {
            String bidToken = bidRequest.t_();
            if (bidToken != null) {
                c("Load with bid: " + bidToken);
                newAd.a(bidToken);
                return;
            }
        }
        newAd.a();
    }

    @Override
    protected void m_() {
        F();
    }

    /**
     * The pending bid ID is sent before a(y()) is called on the ad. The ad is not null-checked
     * here; o_() returns false while it is null.
     */
    @Override
    protected void n_() {
        MyTargetBidRequest bidRequest = this.bidRequest;
        if (bidRequest != null) bidRequest.sendBid();

        com.my.target.ads.b_2 interstitialAd = this.ad;
        interstitialAd.a(y());
    }

    @Override
    public boolean o_() {
        return super.o_() && ad != null;
    }

    // ---- Listeners

    @Override
    public void onClick(com.my.target.ads.b_2 p0) {
        B();
    }

    @Override
    public void onDismiss(com.my.target.ads.b_2 p0) {
        D();
    }

    @Override
    public void onDisplay(com.my.target.ads.b_2 p0) {
        A();
    }

    @Override
    public void onLoad(com.my.target.ads.b_2 p0) {
        z();
    }

    /**
     * The ad is kept after a failure; the next g() or d() releases it.
     */
    @Override
    public void onNoAd(String reason, com.my.target.ads.b_2 p1) {
        com.cleversolutions.ads.mediation.d.a(this, reason, 0.0F, 2, null);
    }

    @Override
    public void onVideoCompleted(com.my.target.ads.b_2 p0) {
    }

    /**
     * True only when the base check passes and the ad exists with a non-null e().
     */
    @Override
    public boolean s_() {
        if (super.s_()) {
            com.my.target.ads.b_2 interstitialAd = this.ad;
            if ((interstitialAd != null ? interstitialAd.e() : null) != null)
                return true;
        }
        return false;
    }
}
