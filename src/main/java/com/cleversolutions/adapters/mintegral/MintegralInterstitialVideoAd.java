/*
 * Shows a Mintegral interstitial video loaded from a bid token. onStart only requests preparation.
 * onPrepare creates the bid handler, makes this object its listener and loads the token, and the
 * handler's callbacks report load, show, click and close. The handler field links the steps:
 * showing and availability depend on it, and dispose detaches the listener and clears it.
 */
package com.cleversolutions.adapters.mintegral;

import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public final class MintegralInterstitialVideoAd extends BaseMediationAd implements InterstitialVideoListener {

    private MBBidInterstitialVideoHandler interstitialHandler;

    private final CommonBidRequestParams bidParams;
    private final String token;

    public MintegralInterstitialVideoAd(CommonBidRequestParams params,
                                        String token) {
        bidParams = params;
        this.token = token;
    }

    @Override
    protected void onPrepare() {
        MBBidInterstitialVideoHandler v = new MBBidInterstitialVideoHandler(
                this.bidParams.getmPlacementId(), this.bidParams.getmUnitId());
        v.setInterstitialVideoListener(this);
        this.interstitialHandler = v;
        // The load is reported by onVideoLoadSuccess, not by onLoadSuccess, which does nothing.
        v.loadFromBid(this.token);
    }

    @Override
    public void onDispose() {
        super.onDispose();
        MBBidInterstitialVideoHandler handler = this.interstitialHandler;
        if (handler != null)
            handler.setInterstitialVideoListener(null);

        this.interstitialHandler = null;
    }

    @Override
    protected void onStart() {
        this.postPrepare();
    }

    @Override
    protected void onShow() {
        MBBidInterstitialVideoHandler handler = this.interstitialHandler;
        // Mute is applied at show time, just before showFromBid, when the ad settings ask for it.
        if (this.getAdSettings().isMuted()) {
            handler.playVideoMute(1);
        }
        handler.showFromBid();
    }

    @Override
    public boolean isReadyToShow() {
        // Also requires the handler, which onShow uses without a null check.
        return super.isReadyToShow() && this.interstitialHandler != null;
    }

    @Override
    public void onLoadSuccess(MBridgeIds ids) {
    }

    @Override
    public void onVideoLoadSuccess(MBridgeIds ids) {
        notifyLoaded();
    }

    @Override
    public void onVideoLoadFail(MBridgeIds ids, String error) {
        failLoad(error, -1F);
    }

    @Override
    public void onAdShow(MBridgeIds ids) {
        notifyShown();
    }

    @Override
    public void onShowFail(MBridgeIds ids, String error) {
        notifyShowFailed(error);
    }

    @Override
    public void onVideoAdClicked(MBridgeIds ids) {
        notifyClicked();
    }

    @Override
    public void onVideoComplete(MBridgeIds ids) {
    }

    @Override
    public void onEndcardShow(MBridgeIds ids) {
    }

    @Override
    public void onAdClose(MBridgeIds ids, RewardInfo info) {
        // Closing disposes the ad; the IV reward callback below does nothing.
        disposeLater();
    }

    @Override
    public void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo info) {

    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        if (super.isAvailable()) {
            MBBidInterstitialVideoHandler handler = interstitialHandler;
            // A missing handler yields false, as does a handler whose bid is not ready.
            return Boolean.TRUE.equals(handler == null ? null : Boolean.valueOf(handler.isBidReady()));
        }
        return false;
    }
}
