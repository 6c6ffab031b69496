// Stands in for the Mintegral SDK (com.mbridge.msdk): a full-screen video loaded by a bid token. A
// token issued for its placement and unit loads; a show plays to the end by itself (shown,
// complete, closed as fully viewed) since no user watches in a test.
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSdk;

public abstract class BidVideoHandler {

    private final MBridgeIds ids;
    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;
    private volatile boolean ready;

    protected BidVideoHandler(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    protected void setListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /** 1 plays the video without sound; the stand-in plays none either way. */
    public void playVideoMute(int mute) {
    }

    public void loadFromBid(String token) {
        boolean filled = MBridgeSdk.redeemToken(token, placementId, unitId);
        MBridgeSdk.post(() -> {
            RewardVideoListener listener = this.listener;
            if (listener == null) return;
            if (!filled) {
                listener.onVideoLoadFail(ids, "No fill: unknown bid token");
                return;
            }
            ready = true;
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        }, 0L);
    }

    public boolean isBidReady() {
        return ready;
    }

    public void showFromBid() {
        boolean play = ready;
        ready = false;
        MBridgeSdk.post(() -> {
            RewardVideoListener listener = this.listener;
            if (listener == null) return;
            if (!play) listener.onShowFail(ids, "No video ready");
            else listener.onAdShow(ids);
        }, 0L);
        if (!play) return;
        MBridgeSdk.post(() -> {
            RewardVideoListener listener = this.listener;
            if (listener == null) return;
            listener.onVideoComplete(ids);
            listener.onAdClose(ids, new RewardInfo(true));
        }, 300L);
    }
}
