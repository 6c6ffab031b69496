/*
 * Loads a Vungle MREC-sized native ad and shows its view inside a RelativeLayout, which getView
 * returns. onStart calls Vungle.loadAd with the MREC config. When onAdLoad arrives for the
 * matching placement, the code fetches the ad through Vungle.getNativeAd with the same config,
 * centers the view from its a() method, creates a new container and reports loaded. showAd puts
 * that view into the container. disposeAndNotify empties the container, and onDispose passes the
 * ad to invokeOnTarget and drops it.
 */
package com.cleversolutions.adapters.vungle;

import android.view.View;
import android.widget.RelativeLayout;

import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.cleversolutions.ads.mediation.ViewMediationAd;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Vungle;
import com.vungle.warren.ai;
import com.vungle.warren.t;
import com.vungle.warren.w;
import com.vungle.warren.error.a_2;

public final class VungleNativeAd extends ViewMediationAd implements t, w {
    private final String placement;
    private final String adSize;
    private ai nativeAd;
    private RelativeLayout container;

    public VungleNativeAd(String placement, String adSize) {
        super();
        this.placement = placement;
        this.adSize = adSize;
    }

    /**
     * A mismatched placement is only logged. When getNativeAd gives null or a null view, nativeAd
     * stays unset and no loaded event is sent from here.
     */
    private void handleLoadedAd(String placement) {
        if (!this.placement.equals(placement)) {
            logError("Loaded wrong Ad format placement: " + placement);
            return;
        }
        ai loadedAd = Vungle.getNativeAd(this.placement, this.adSize, buildMrecConfig(), this);
        View adView = loadedAd == null ? null : loadedAd.a();
        if (adView == null)
            return;
        this.nativeAd = loadedAd;
        loadedAd.setAdVisibility(true);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The view is centered both ways inside the container.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        adView.setLayoutParams(layoutParams);

        RelativeLayout layout = new RelativeLayout(getContext());
        // This container takes its layout params from createLayoutParams, while the banner
        // container uses wrap-content params.
        layout.setLayoutParams(createLayoutParams());
        setContainer(layout);
        notifyLoaded();
    }

    /**
     * Shared by loadAd in onStart and getNativeAd in handleLoadedAd, so both calls ask for the
     * VUNGLE_MREC size.
     */
    private AdConfig buildMrecConfig() {
        AdConfig adConfig = new AdConfig();
        adConfig.b(true);
        adConfig.a(AdConfig.AdSize.VUNGLE_MREC);
        return adConfig;
    }

    @Override
    public View getView() {
        return getContainer();
    }

    public RelativeLayout getContainer() {
        return this.container;
    }

    @Override
    protected void releaseTarget(Object obj) {
        super.releaseTarget(obj);
        if (obj instanceof ai)
            ((ai) obj).b();
    }

    public void setContainer(RelativeLayout relativeLayout) {
        this.container = relativeLayout;
    }

    @Override
    protected void onStart() {
        Vungle.loadAd(this.placement, this.adSize, buildMrecConfig(), this);
    }

    @Override
    public void onAdLoad(String str) {
        // Any Throwable from handleLoadedAd becomes a load failure with its toString text and the
        // default retry delay.
        try {
            handleLoadedAd(str);
        } catch (Throwable th) {
            failLoad(th.toString(), -1F);
        }
    }

    @Override
    public void onAdEnd(String str, boolean z, boolean z2) {
    }

    @Override
    public void onError(String str, a_2 error) {
        if (this.placement.equals(str))
            VungleErrorMapper.reportError(this, error);
    }

    @Override
    public void onAdEnd(String str) {
    }

    @Override
    public void onAdRewarded(String str) {
    }

    @Override
    public void onAdLeftApplication(String str) {
    }

    @Override
    public void onAdViewed(String str) {
    }

    @Override
    public void showAd() {
        // Needs both the container and the nativeAd stored by handleLoadedAd, or it throws
        // NullPointerException.
        super.showAd();
        RelativeLayout container = getContainer();
        if (container == null)
            throw new NullPointerException();
        ai loadedAd = this.nativeAd;
        if (loadedAd == null)
            throw new NullPointerException();
        container.addView(loadedAd.a());
    }

    @Override
    public void onAdStart(String str) {
    }

    @Override
    public void onAdClick(String str) {
        if (this.placement.equals(str))
            notifyClicked();
    }

    @Override
    public void onDispose() {
        // The container is kept after dispose; only disposeAndNotify removes its views.
        super.onDispose();
        invokeOnTarget(this.nativeAd);
        this.nativeAd = null;
    }

    @Override
    public void disposeAndNotify() {
        super.disposeAndNotify();
        RelativeLayout container = getContainer();
        if (container != null)
            container.removeAllViews();
    }

    @Override
    public void creativeId(String str) {
    }

}
