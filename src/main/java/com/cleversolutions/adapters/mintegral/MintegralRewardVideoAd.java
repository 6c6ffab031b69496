/*
 * Shows a Mintegral rewarded video loaded from a bid token. onStart only requests preparation.
 * onPrepare creates the bid handler, applies mute, makes this object its listener and loads the
 * token. The handler's callbacks report load, show, click, completion and close. Dispose detaches
 * the listener and clears the handler, which showing and availability depend on.
 */
package com.cleversolutions.adapters.mintegral;

import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public final class MintegralRewardVideoAd extends BaseMediationAd implements RewardVideoListener {

    private MBBidRewardVideoHandler rewardVideoHandler;

    private final CommonBidRequestParams bidParams;
    private final String token;

    public MintegralRewardVideoAd(CommonBidRequestParams params, String token) {
        bidParams = params;
        this.token = token;
    }

    @Override
    protected void onPrepare() {
        MBBidRewardVideoHandler v = new MBBidRewardVideoHandler(
                this.bidParams.getmPlacementId(), this.bidParams.getmUnitId());
        v.setRewardVideoListener(this);
        // Unlike the interstitial, mute is set before the load rather than at show time.
        if (this.getAdSettings().isMuted()) {
            v.playVideoMute(1);
        }

        this.rewardVideoHandler = v;
        v.loadFromBid(this.token);
    }

    @Override
    public void onDispose() {
        super.onDispose();
        MBBidRewardVideoHandler v = this.rewardVideoHandler;
        if (v != null)
            v.setRewardVideoListener(null);

        this.rewardVideoHandler = null;
    }

    @Override
    protected void onStart() {
        postPrepare();
    }

    @Override
    protected void onShow() {
        MBBidRewardVideoHandler handler = this.rewardVideoHandler;
        // No null check here: isReadyToShow requires the handler.
        handler.showFromBid();
    }

    @Override
    public boolean isReadyToShow() {
        return super.isReadyToShow() && this.rewardVideoHandler != null;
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
    public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
        // notifyCompleted is called only when the view was complete. Disposal happens either way.
        if (rewardInfo.isCompleteView())
            notifyCompleted();

        disposeLater();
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
    public void onShowFail(MBridgeIds ids, String error) {
        // A null error message becomes "Internal".
        notifyShowFailed(error != null ? error : "Internal");
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        if (super.isAvailable()) {
            MBBidRewardVideoHandler handler = rewardVideoHandler;
            // False when the handler is gone or its bid is not ready.
            return Boolean.TRUE.equals(handler == null ? null : Boolean.valueOf(handler.isBidReady()));
        }
        return false;
    }
}
