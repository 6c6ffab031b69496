/*
 * Shows a Mintegral banner loaded from a bid token as a mediation view ad. onStart only requests
 * preparation. onPrepare builds a hidden MBBannerView from the bid params, makes this object its
 * listener and loads it with the token. The SDK's callbacks then report load, failure and clicks.
 * The view is the shared state: getView returns it, and dispose or a failed load hands it to
 * invokeOnTarget and clears it to null.
 */
package com.cleversolutions.adapters.mintegral;

import android.view.View;

import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.cleversolutions.ads.mediation.ViewMediationAd;
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

public final class MintegralBannerAd extends ViewMediationAd implements BannerAdListener {

    private MBBannerView bannerView;
    private final BannerBidRequestParams bannerParams;
    private final String token;

    public MintegralBannerAd(BannerBidRequestParams bannerParams, String token) {
        this.bannerParams = bannerParams;
        this.token = token;
    }

    public MBBannerView getBannerView() {
        return bannerView;
    }

    public void setBannerView(MBBannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    protected void releaseTarget(Object target) {
        super.releaseTarget(target);
        if (target instanceof MBBannerView)
            ((MBBannerView) target).release();
    }

    @Override
    protected void onPrepare() {
        MBBannerView v = new MBBannerView(this.getContext());
        // The view starts hidden.
        v.setVisibility(View.GONE);
        // Size and ids come from the bid params, so the banner matches the size the bid was
        // requested for.
        v.init(new BannerSize(5, this.bannerParams.getWidth(), this.bannerParams.getHeight()),
                this.bannerParams.getmPlacementId(), this.bannerParams.getmUnitId());
        v.setBannerAdListener(this);
        v.setLayoutParams(this.createLayoutParams());
        this.setBannerView(v);
        v.loadFromBid(token);
    }

    @Override
    protected void onStart() {
        this.postPrepare();
    }

    @Override
    public void onDispose() {
        super.onDispose();
        // The view is handed over before the field is cleared; clearing it first would pass null.
        this.invokeOnTarget(this.getBannerView());
        this.setBannerView(null);
    }

    @Override
    public void onLoadSuccessed(MBridgeIds ids) {
        notifyLoaded();
    }

    @Override
    public void onLoadFailed(MBridgeIds ids, String message) {
        // A failed load discards the view before reporting, so getView returns null afterwards.
        this.invokeOnTarget(this.getBannerView());
        this.setBannerView(null);
        failLoad(message, -1F);
    }

    @Override
    public void onLogImpression(MBridgeIds ids) {
    }

    @Override
    public void onClick(MBridgeIds ids) {
        notifyClicked();
    }

    @Override
    public void onLeaveApp(MBridgeIds ids) {
    }

    @Override
    public void showFullScreen(MBridgeIds ids) {
        // The destroyed flag is set while the banner's full-screen view is open and cleared when
        // it closes.
        setDestroyed(true);
    }

    @Override
    public void closeFullScreen(MBridgeIds ids) {
        setDestroyed(false);
    }

    @Override
    public void onCloseBanner(MBridgeIds ids) {

    }

    @Override
    public View getView() {
        return this.getBannerView();
    }
}
