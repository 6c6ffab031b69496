// Stands in for the Mintegral SDK (com.mbridge.msdk): the reason sent with a loss notice.
package com.mbridge.msdk.mbbid.out;

public final class BidLossCode {

    private final String reason;

    private BidLossCode(String reason) {
        this.reason = reason;
    }

    public static BidLossCode bidTimeOut() {
        return new BidLossCode("timeout");
    }

    public static BidLossCode bidPriceNotHighest() {
        return new BidLossCode("price_not_highest");
    }

    @Override
    public String toString() {
        return reason;
    }
}
