// Stands in for the Mintegral SDK (com.mbridge.msdk): a bid with its price and token, and the win
// and loss notices sent for it (recorded, as the network's server would record them).
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BidResponsed {

    private static final List<String> NOTICES = Collections.synchronizedList(new ArrayList<>());

    private final String bidId;
    private final String price;
    private final String token;

    BidResponsed(String bidId, String price, String token) {
        this.bidId = bidId;
        this.price = price;
        this.token = token;
    }

    /** The notices sent so far, in order: "win <bidId>" or "loss <bidId> <reason>". */
    public static List<String> sentNotices() {
        synchronized (NOTICES) {
            return new ArrayList<>(NOTICES);
        }
    }

    public String getBidId() {
        return bidId;
    }

    public String getPrice() {
        return price;
    }

    public String getBidToken() {
        return token;
    }

    public String getCur() {
        return "USD";
    }

    public void sendWinNotice(Context context) {
        NOTICES.add("win " + bidId);
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        NOTICES.add("loss " + bidId + " " + code);
    }
}
