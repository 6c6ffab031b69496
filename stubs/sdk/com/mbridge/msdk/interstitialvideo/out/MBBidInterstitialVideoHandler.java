// Stands in for the Mintegral SDK (com.mbridge.msdk): an interstitial video loaded by a bid token.
package com.mbridge.msdk.interstitialvideo.out;

import com.mbridge.msdk.out.BidVideoHandler;

public class MBBidInterstitialVideoHandler extends BidVideoHandler {

    public MBBidInterstitialVideoHandler(String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        setListener(listener);
    }
}
