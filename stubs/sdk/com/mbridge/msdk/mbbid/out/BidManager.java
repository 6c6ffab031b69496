// Stands in for the Mintegral SDK (com.mbridge.msdk): the bid manager. A known placement and unit
// bid above the floor with a price drawn from their ids, and a token that loads the ad; an empty
// or unknown one, or a request before init, answers no bid.
package com.mbridge.msdk.mbbid.out;

import com.mbridge.msdk.MBridgeSdk;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class BidManager {

    private static final AtomicInteger BID_IDS = new AtomicInteger();

    private final CommonBidRequestParams params;
    private BidListennning listener;

    public BidManager(CommonBidRequestParams params) {
        this.params = params;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        String placementId = params.getmPlacementId();
        String unitId = params.getmUnitId();
        MBridgeSdk.post(() -> {
            BidListennning listener = this.listener;
            if (listener == null) return;
            if (!MBridgeSdk.isInitialized()) {
                listener.onFailed("SDK not initialized");
            } else if (!MBridgeSdk.isKnownUnit(placementId, unitId)) {
                listener.onFailed("No bid: unknown unit " + placementId + "/" + unitId);
            } else {
                // The unit's own price, 0.50 to 1.99, above the floor of the request
                double price = floor() + 0.5 + Math.abs((placementId + unitId).hashCode() % 150) / 100.0;
                String bidId = "mb-" + BID_IDS.incrementAndGet();
                listener.onSuccessed(new BidResponsed(bidId, String.format(Locale.US, "%.2f", price),
                        MBridgeSdk.issueToken(placementId, unitId, bidId)));
            }
        }, 0L);
    }

    private double floor() {
        try {
            return Math.max(0.0, Double.parseDouble(params.getFloorPrice()));
        } catch (RuntimeException e) {
            return 0.0;
        }
    }
}
