/*
 * Shows a Vungle banner inside a RelativeLayout, which getView returns to the mediation base.
 * onStart starts a load through h.a with this as the t listener. When onAdLoad arrives for this
 * placement, handleLoadedAd calls h.a again with this as the w listener to get the banner object,
 * builds an empty container, marks the banner as pending layout and reports it loaded. The next
 * showAd adds the banner to the container. Errors and clicks are acted on only when their
 * placement string matches this one.
 */
package com.cleversolutions.adapters.vungle;

import android.view.View;
import android.widget.RelativeLayout;

import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.cleversolutions.ads.mediation.ViewMediationAd;
import com.vungle.warren.AdConfig;
import com.vungle.warren.ag;
import com.vungle.warren.g;
import com.vungle.warren.h;
import com.vungle.warren.t;
import com.vungle.warren.w;
import com.vungle.warren.error.a_2;

public final class VungleBannerAd extends ViewMediationAd implements t, w {
    private final String placement;
    private final String adSize;
    private ag bannerAd;
    private RelativeLayout container;
    // Set when a loaded banner still has to be attached to the container on show
    private boolean layoutPending;

    public VungleBannerAd(String placement, String adSize) {
        super();
        this.placement = placement;
        this.adSize = adSize;
    }

    private void handleLoadedAd(String placement) {
        if (!this.placement.equals(placement)) {
            logError("Loaded wrong Ad format placement: " + placement);
            return;
        }
        // The (w) cast picks the h.a overload that returns the banner object, while onStart uses
        // the (t) overload to start the load. Each call builds the config again from the current
        // best size.
        ag bannerAd = h.a(this.placement, this.adSize, buildBannerConfig(), (w) this);
        this.bannerAd = bannerAd;
        if (bannerAd == null)
            return;
        bannerAd.a(true);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(layoutParams);
        setContainer(relativeLayout);
        this.layoutPending = true;
        notifyLoaded();
    }

    /**
     * Maps the best size index to a banner size: 0 gives BANNER, 1 gives BANNER_LEADERBOARD, and
     * any other value, such as 2 or -1, gives BANNER_SHORT.
     */
    private g buildBannerConfig() {
        AdConfig.AdSize size;
        switch (getBestSizeIndex()) {
            case 0:
                size = AdConfig.AdSize.BANNER;
                break;
            case 1:
                size = AdConfig.AdSize.BANNER_LEADERBOARD;
                break;
            default:
                size = AdConfig.AdSize.BANNER_SHORT;
                break;
        }
        return new g(size);
    }

    @Override
    public View getView() {
        return getContainer();
    }

    @Override
    public void onDispose() {
        // The base dispose runs first. Then the banner is passed to invokeOnTarget and both
        // references are cleared, so getView returns null from then on.
        super.onDispose();
        invokeOnTarget(this.bannerAd);
        setContainer(null);
        this.bannerAd = null;
    }

    public RelativeLayout getContainer() {
        return this.container;
    }

    @Override
    protected void releaseTarget(Object obj) {
        super.releaseTarget(obj);
        if (obj instanceof ag)
            ((ag) obj).b();
    }

    public void setContainer(RelativeLayout relativeLayout) {
        this.container = relativeLayout;
    }

    @Override
    protected void onStart() {
        h.a(this.placement, this.adSize, buildBannerConfig(), (t) this);
    }

    @Override
    public void onAdLoad(String str) {
        // Any Throwable from handleLoadedAd becomes a load failure that carries its toString text.
        try {
            handleLoadedAd(str);
        } catch (Throwable th) {
            failLoad(th.toString(), -1F);
        }
    }

    @Override
    public void onAdEnd(String str) {
    }

    @Override
    public void onAdStart(String str) {
    }

    @Override
    public void onAdViewed(String str) {
    }

    @Override
    public void onAdLeftApplication(String str) {
    }

    @Override
    public void onError(String str, a_2 error) {
        if (this.placement.equals(str))
            VungleErrorMapper.reportError(this, error);
    }

    @Override
    public void showAd() {
        // The banner is attached once per load, because layoutPending is true only between
        // handleLoadedAd and the next showAd. A null container throws NullPointerException, and if
        // addView throws, the flag stays set.
        super.showAd();
        ag bannerAd = this.bannerAd;
        if (bannerAd != null && this.layoutPending) {
            RelativeLayout container = getContainer();
            if (container == null)
                throw new NullPointerException();
            bannerAd.setAdVisibility(true);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerAd.setLayoutParams(layoutParams);
            container.addView(bannerAd);
            bannerAd.a();
            this.layoutPending = false;
        }
    }

    @Override
    public void onAdRewarded(String str) {
    }

    @Override
    public void onAdEnd(String str, boolean z, boolean z2) {
    }

    @Override
    public void onAdClick(String str) {
        if (this.placement.equals(str))
            notifyClicked();
    }

    @Override
    public void creativeId(String str) {
    }
}
