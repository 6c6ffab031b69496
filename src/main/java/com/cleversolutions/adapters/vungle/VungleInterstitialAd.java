/*
 * Loads and plays a Vungle full-screen ad through the static Vungle API, with this object as both
 * the load listener and the play listener. onStart reports loaded at once when Vungle.canPlayAd
 * already holds for the placement. Otherwise it calls loadAd, and success arrives in onAdLoad.
 * Each callback acts only when its placement string matches: start reports shown, reward reports
 * completed, the single-argument end schedules disposal and errors go to VungleErrorMapper.
 */
package com.cleversolutions.adapters.vungle;

import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Vungle;
import com.vungle.warren.t;
import com.vungle.warren.w;
import com.vungle.warren.error.a_2;

public final class VungleInterstitialAd extends BaseMediationAd implements t, w {

    private final String placement;
    private final String adSize;

    public VungleInterstitialAd(String placement, String adSize) {
        super();
        this.placement = placement;
        this.adSize = adSize;
    }

    @Override
    protected void onStart() {
        if (Vungle.canPlayAd(placement, adSize))
            notifyLoaded();
        else
            Vungle.loadAd(placement, adSize, new AdConfig(), this);
    }

    @Override
    protected void onShow() {
        // A new config is built on each show and carries the current muted setting from the ad
        // settings into playAd.
        AdConfig adConfig = new AdConfig();
        adConfig.b(getAdSettings().isMuted());
        Vungle.playAd(placement, adSize, adConfig, this);
    }

    @Override
    public void onAdLoad(String placementID) {
        if (placement.equals(placementID))
            notifyLoaded();
    }

    @Override
    public void onAdStart(String str) {
        if (this.placement.equals(str))
            notifyShown();
    }

    @Override
    public void onAdViewed(String str) {
    }

    @Override
    public void onAdEnd(String placementID) {
        if (this.placement.equals(placementID))
            disposeLater();
    }

    @Override
    public void onAdEnd(String str, boolean z, boolean z2) {
    }

    @Override
    public void onAdRewarded(String placementID) {
        if (this.placement.equals(placementID))
            notifyCompleted();
    }

    @Override
    public void onAdLeftApplication(String str) {
    }

    @Override
    public void onAdClick(String placementID) {
        if (this.placement.equals(placementID))
            notifyClicked();
    }

    @Override
    public void onError(String placementID, a_2 e) {
        if (this.placement.equals(placementID))
            VungleErrorMapper.reportError(this, e);
    }

    @Override
    public boolean isAvailable() {
        // Availability also checks Vungle.canPlayAd again, so an ad the SDK can no longer play
        // counts as unavailable even after a successful load.
        return super.isAvailable() && Vungle.canPlayAd(placement, adSize);
    }

    @Override
    public void creativeId(String str) {
    }
}
