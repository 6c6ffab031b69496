package com.cleversolutions.adapters.mytarget;

import android.content.Context;
import android.graphics.Point;

import com.cleversolutions.adapters.MyTargetAdapter;
import com.cleversolutions.ads.i;
import com.cleversolutions.ads.mediation.g;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an OpenRTB-style bid request as raw JSON text, posts it, and keeps one bid ID until
 * sendBid() uses it.
 */
public final class MyTargetBidRequest extends com.cleversolutions.ads.bidding.d {
    private final com.cleversolutions.ads.d adInfo;
    private final MyTargetAdapter adapter;
    private final int tagId;
    private String bidId;

    public MyTargetBidRequest(int adType, g data, int tagId, com.cleversolutions.ads.d adInfo, MyTargetAdapter adapter) {
        super(adType, data, true);
        this.tagId = tagId;
        this.adInfo = adInfo;
        this.adapter = adapter;
    }

    /**
     * Only ad types 1, 2 and 4 get an adapter; -1, 0, 3 and every other value throw a.d_2.
     */
    @Override
    public com.cleversolutions.ads.mediation.d a() {
        switch (j()) {
            case -1:
            case 0:
                throw new a.d_2(null, 1, null);
            case 1:
                return new com.cleversolutions.adapters.mytarget.MyTargetBannerAd(this.tagId, this);
            case 2:
                return new com.cleversolutions.adapters.mytarget.MyTargetInterstitialAd(this.tagId, this);
            case 3:
                throw new a.d_2(null, 1, null);
            case 4:
                return new com.cleversolutions.adapters.mytarget.MyTargetRewardedAd(this.tagId, this);
            default:
                throw new a.d_2(null, 1, null);
        }
    }

    /**
     * The bid ID is computed from the price before the base call and is null when m() has no bid.
     */
    @Override
    public void a(double price, com.cleversolutions.ads.bidding.c listener) {
        com.cleversolutions.ads.bidding.a_2 tmpBid = m();
        this.bidId = tmpBid == null ? null : tmpBid.b(price);

        super.a(price, listener);
    }

    @Override
    public void a(Context context, int testMode, i adSettings, String floor) throws JSONException {
        // Without an IP address the method returns early and no request is sent.
        if (com.cleversolutions.ads.bidding.d.a_6.b().length() == 0) {
            c("Ip Address can not be null -- GDPR Consent opt-out may cause this");
            return;
        }

        // The ID from an earlier bid is dropped, so a new request can never send a stale one.
        this.bidId = null;
        // A fresh random UUID is passed to b() on every request.
        String replaceAll = UUID.randomUUID().toString();
        b(replaceAll);
        String packageName = context.getPackageName();
        int connectionType = com.cleversolutions.ads.bidding.d.a_6.b(context);
        Point point = com.cleversolutions.ads.bidding.d.a_6.a(context);
        JSONObject user = com.cleversolutions.ads.bidding.d.a_6.n()
                .put("id", com.cleversolutions.ads.bidding.d.a_6.c())
                .put("ext", new JSONObject()
                        .put("buyeruid", adapter.getBidToken())
                );
        String language = Locale.getDefault().toString();
        StringBuilder builder = new StringBuilder(2048);
        // Values are appended without JSON escaping, so floor must be numeric text, and the
        // appended strings must not contain quotes or backslashes.
        builder.append("{\"id\":\"").append(l()).append("\",")
                .append("\"imp\":[{")
                .append("\"id\":\"").append(l()).append("\",")
                .append("\"bidfloor\":").append(floor).append(",")
                .append("\"bidfloorcur\":\"").append("USD").append("\",")
                .append("\"tagid\":\"").append(this.tagId).append("\",");
        // Any unsupported type or size returns before the request is posted.
        switch (j()) {
            case 1:  // Banner
                // A banner needs adInfo with a height, and heights below 50 are rejected.
                // MyTargetBannerAd has no such lower bound.
                com.cleversolutions.ads.d adSize = this.adInfo;
                Integer height = adSize != null ? adSize.b() : null;
                if (height == null) {
                    c("Not supported ad format");
                    return;
                }
                if (height > 249) {        // Height >= 250 -- 300x250
                    builder.append("\"banner\": {\"h\":250,\"w\":300},");
                } else if (height > 89) {  // Height 90...249 -- 728x90
                    builder.append("\"banner\": {\"h\":90,\"w\":728},");
                } else if (height > 49) {  // Height 50...89 -- 320x50
                    builder.append("\"banner\": {\"h\":50,\"w\":320},");
                } else {
                    c("Not supported ad format");
                    return;
                }
                break;

            case 2:  // Interstitial
                // In OpenRTB, instl 1 marks the impression as interstitial and pos 7 means full
                // screen.
                builder.append("\"banner\": {\"pos\":7}, \"instl\":1,");
                break;

            case 4:  // Rewarded
                // The video size is the same screen point as device w and h, and the duration is
                // capped at 60 seconds.
                builder.append("\"video\":{")
                        .append("\"mimes\":[\"video/mp4\"],")
                        .append("\"minduration\":0,")
                        .append("\"maxduration\":60,")
                        .append("\"protocols\":[3,4],")
                        .append("\"w\":").append(point.x).append(",")
                        .append("\"h\":").append(point.y).append(",")
                        .append("\"skip\":0,")
                        .append("\"pos\":7,")
                        .append("\"companionad\":[{")
                        .append("\"id\":\"").append(l()).append("\",")
                        .append("\"w\":240,")
                        .append("\"h\":400,")
                        .append("\"btype\":[4],")
                        .append("\"pos\":4")
                        .append("}]},");
                break;

            default:
                c("Not supported ad format");
                return;
        }
        // l() and m() are appended with no separator of their own, so each must return either
        // empty text or complete fields ending in a comma. In OpenRTB, "at":2 selects second-price
        // auction, and tmax is the time limit in milliseconds.
        builder.append("\"secure\":0").append("}],")
                .append("\"app\":{")
                .append("\"id\":\"").append(this.adapter.getAppID()).append("\",")
                .append("\"name\":\"").append(com.cleversolutions.ads.bidding.d.a_6.e()).append("\",")
                .append("\"bundle\":\"").append(packageName).append("\",")
                .append(com.cleversolutions.ads.bidding.d.a_6.l()).append("\"storeurl\":\"")
                .append("https://play.google.com/store/apps/details?id=")
                .append(packageName).append("\",")
                .append("\"ver\":\"").append(com.cleversolutions.ads.bidding.d.a_6.f()).append("\"")
                .append("},")

                .append("\"device\":{")
                .append("\"ua\":\"").append(com.cleversolutions.ads.bidding.d.a_6.a()).append("\",")
                .append("\"geo\":").append(com.cleversolutions.ads.bidding.d.a_6.j()).append(",")
                .append("\"lmt\":0,")
                .append("\"ip\":\"").append(com.cleversolutions.ads.bidding.d.a_6.b()).append("\",")
                .append("\"ifa\":\"").append(com.cleversolutions.ads.bidding.d.a_6.c()).append("\",")
                .append("\"carrier\":\"").append(com.cleversolutions.ads.bidding.d.a_6.k()).append("\",")
                .append("\"make\":\"").append(com.cleversolutions.ads.bidding.d.a_6.g()).append("\",")
                .append("\"model\":\"").append(com.cleversolutions.ads.bidding.d.a_6.h()).append("\",")
                .append("\"os\":\"Android\",")
                .append("\"osv\":\"").append(com.cleversolutions.ads.bidding.d.a_6.i()).append("\",")
                .append("\"w\":").append(point.x).append(",")
                .append("\"h\":").append(point.y).append(",")
                .append("\"language\":\"").append(language).append("\",")
                .append("\"devicetype\":").append(com.cleversolutions.ads.bidding.d.a_6.d()).append(",")
                .append("\"connectiontype\":").append(connectionType)
                .append("},")

                .append("\"user\":").append(user).append(",")
                .append("\"at\":2,")
                .append(com.cleversolutions.ads.bidding.d.a_6.m())
                .append("\"ext\":{\"pid\": ").append(this.adapter.getSspId()).append("},")
                .append("\"cur\":[\"USD\"],")
                .append("\"tmax\":").append(2000).append(",")
                .append("\"test\":").append(testMode).append("}");

        String postBody = builder.toString();
        a("https://ad.mail.ru/api/bid", postBody);
    }

    @Override
    public void a(JSONObject response) {
        // b(response) runs first so that m() reflects this response before the bid ID is checked.
        b(response);
        com.cleversolutions.ads.bidding.a_2 tmpBid = m();
        CharSequence id = tmpBid == null ? null : tmpBid.g();
        // A missing or empty bid ID fails with code 204 instead of reaching the base handling.
        boolean isEmpty = id == null || id.length() == 0;
        if (isEmpty) a(new com.cleversolutions.ads.bidding.b_2(204, "Bid ID is empty", response));
        else super.a(response);
    }

    /**
     * The field is cleared before sending, so repeated calls send a bid ID at most once; the
     * method does nothing when no ID is stored.
     */
    public final void sendBid() {
        String bid = this.bidId;
        if (bid != null) {
            this.bidId = null;
            a(bid, (com.cleversolutions.ads.bidding.c) null);
        }
    }

    /**
     * The ads use this value as their load token; null means no bid, so they fall back to a plain
     * load.
     */
    @Override
    public String t_() {
        com.cleversolutions.ads.bidding.a_2 tmpBid = m();
        return tmpBid == null ? null : tmpBid.g();
    }
}
