// Stand-in for the InMobi SDK: written from this project's calls alone.
package com.inmobi.ads;

import org.json.JSONException;
import org.json.JSONObject;

/** What a filled request won: its bid price (CPM, USD) and the bid info. */
public final class a_2 {

    private final double price;
    private final JSONObject bidInfo = new JSONObject();

    a_2(double price, String adSourceName, long placementId) {
        this.price = price;
        try {
            bidInfo.put("adSourceName", adSourceName).put("placementId", placementId).put("price", price);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bid price. */
    public double a() {
        return price;
    }

    /** The bid info: adSourceName, placementId and price. */
    public JSONObject b() {
        return bidInfo;
    }
}
