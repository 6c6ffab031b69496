// Stands in for the Mintegral SDK (com.mbridge.msdk): a rewarded video loaded by a bid token.
package com.mbridge.msdk.out;

public class MBBidRewardVideoHandler extends BidVideoHandler {

    public MBBidRewardVideoHandler(String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        setListener(listener);
    }
}
