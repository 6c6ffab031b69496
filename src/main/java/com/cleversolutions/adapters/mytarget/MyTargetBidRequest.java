/*
 * Builds an OpenRTB-style JSON bid request for one tag ID and ad type, posts it, and checks the
 * reply before exposing the bid ID to the ad adapters. loadAd() assembles the request text, and
 * onResponse() parses the reply and fails it when the bid has no ID. getAdm() returns that ID,
 * which the banner, interstitial and rewarded adapters made by createAgent() pass to their load
 * call. requestBid() stores the ID returned by notifyBilled(price) in bidId. sendBid(), called by
 * the adapters when they show, sends that stored ID once and then clears it.
 */
package com.cleversolutions.adapters.mytarget;

import android.content.Context;
import android.graphics.Point;

import com.cleversolutions.adapters.MyTargetAdapter;
import com.cleversolutions.ads.AdSettings;
import com.cleversolutions.ads.mediation.AdInfo;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyTargetBidRequest extends com.cleversolutions.ads.bidding.BidAgent {
    /**
     * Read only for banners (ad type 1), where its height picks the banner dimensions written into
     * the request.
     */
    private final com.cleversolutions.ads.AdSize adSize;
    /**
     * Supplies the buyer token, app ID, SSP ID and bid URL that are written into or used for the
     * request.
     */
    private final MyTargetAdapter adapter;
    /**
     * Sent as the impression tagid and handed to each created adapter as its slot ID.
     */
    private final int tagId;
    /**
     * Set by requestBid() from notifyBilled(). It is null when there was no bid, after loadAd()
     * starts a new round, or after sendBid() has sent it.
     */
    private String bidId;

    public MyTargetBidRequest(int adType, AdInfo data, int tagId, com.cleversolutions.ads.AdSize adSize, MyTargetAdapter adapter) {
        super(adType, data, true);
        this.tagId = tagId;
        this.adSize = adSize;
        this.adapter = adapter;
    }

    /**
     * Only ad types 1, 2 and 4 get an adapter; -1, 0, 3 and every other value throw NotImplementedError.
     */
    @Override
    public com.cleversolutions.ads.mediation.BaseMediationAd createAgent() {
        switch (getAdType()) {
            case -1:
            case 0:
                throw new kotlin.NotImplementedError();
            case 1:
                // Each adapter gets this request so it can load with getAdm() and call sendBid()
                // when it shows.
                return new com.cleversolutions.adapters.mytarget.MyTargetBannerAd(this.tagId, this);
            case 2:
                return new com.cleversolutions.adapters.mytarget.MyTargetInterstitialAd(this.tagId, this);
            case 3:
                throw new kotlin.NotImplementedError();
            case 4:
                return new com.cleversolutions.adapters.mytarget.MyTargetRewardedAd(this.tagId, this);
            default:
                throw new kotlin.NotImplementedError();
        }
    }

    /**
     * The bid ID is computed from the price before the base call and is null when getBid() has no bid.
     */
    @Override
    public void requestBid(double price, com.cleversolutions.ads.bidding.BidListener listener) {
        com.cleversolutions.ads.bidding.BidResponse tmpBid = getBid();
        // Example: with a parsed bid and price 1.5, bidId becomes whatever notifyBilled(1.5)
        // returns. With no parsed bid it stays null, and a later sendBid() does nothing.
        this.bidId = tmpBid == null ? null : tmpBid.notifyBilled(price);

        super.requestBid(price, listener);
    }

    @Override
    public void loadAd(Context context, int testMode, AdSettings adSettings, String floor) throws JSONException {
        // An empty user IP reports an error and returns before any token or JSON is built, so
        // nothing is posted. The same IP is later written into device.ip.
        if (com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getUserIP().length() == 0) {
            reportError("Ip Address can not be null -- GDPR Consent opt-out may cause this");
            return;
        }

        // Cleared here so that a show after a new load cannot send a bid ID from an earlier
        // auction.
        this.bidId = null;
        // A fresh random UUID is passed to setToken() on every request.
        setToken(UUID.randomUUID().toString());
        // Used twice, as app.bundle and inside the store link.
        String packageName = context.getPackageName();
        int connectionType = com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getNetworkClass(context);
        // The screen size is sent as device w and h and, for rewarded ads, as the video w and h.
        Point point = com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getScreenSize(context);
        // Starts from the shared targeting JSON and adds the advertising ID as id and the
        // adapter's bid token as ext.buyeruid. The calls can be chained because JSONObject.put()
        // returns the same object.
        JSONObject user = com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getTargetingJson()
                .put("id", com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getAdvertisingId())
                .put("ext", new JSONObject()
                        .put("buyeruid", adapter.getBidToken())
                );
        // Locale.toString() gives text such as en_US, which is sent as device.language.
        String language = Locale.getDefault().toString();
        StringBuilder builder = new StringBuilder(2048);
        // The token serves as both the request id and the impression id, and for rewarded ads also
        // as the companion id. floor is inserted as raw text, so it must already be a valid JSON
        // number.
        builder.append("{\"id\":\"").append(getToken()).append("\",")
                .append("\"imp\":[{")
                .append("\"id\":\"").append(getToken()).append("\",")
                .append("\"bidfloor\":").append(floor).append(",")
                .append("\"bidfloorcur\":\"").append("USD").append("\",")
                .append("\"tagid\":\"").append(this.tagId).append("\",");
        // Adds the format object to the impression. Every branch that continues ends with a comma,
        // so the following "secure" field stays valid JSON.
        switch (getAdType()) {
            case 1:  // Banner
                // A banner needs adSize with a height, and heights below 50 are rejected.
                // MyTargetBannerAd has no such lower bound.
                Integer height = this.adSize != null ? this.adSize.getHeight() : null;
                if (height == null) {
                    reportError("Not supported ad format");
                    return;
                }
                // Example: height 100 fails the first test but passes the second, giving 728x90,
                // and height 60 gives 320x50. Height 40 reports an error and posts nothing.
                if (height > 249) {        // Height >= 250 -- 300x250
                    builder.append("\"banner\": {\"h\":250,\"w\":300},");
                } else if (height > 89) {  // Height 90...249 -- 728x90
                    builder.append("\"banner\": {\"h\":90,\"w\":728},");
                } else if (height > 49) {  // Height 50...89 -- 320x50
                    builder.append("\"banner\": {\"h\":50,\"w\":320},");
                } else {
                    reportError("Not supported ad format");
                    return;
                }
                break;

            case 2:  // Interstitial
                // The interstitial is sent as a banner impression with instl set to 1, marking it
                // interstitial, and pos 7, which OpenRTB defines as full screen.
                builder.append("\"banner\": {\"pos\":7}, \"instl\":1,");
                break;

            case 4:  // Rewarded
                // The rewarded ad is requested as video: mp4 only, 0 to 60 seconds long, sized to
                // the screen, with one 240x400 companion.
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
                        .append("\"id\":\"").append(getToken()).append("\",")
                        .append("\"w\":240,")
                        .append("\"h\":400,")
                        .append("\"btype\":[4],")
                        .append("\"pos\":4")
                        .append("}]},");
                break;

            // Any ad type other than 1, 2 or 4 is reported as unsupported, and no request is
            // posted.
            default:
                reportError("Not supported ad format");
                return;
        }
        // getAppCategories() and getBlockedAdCategories() are appended with no separator of their own, so each must return either
        // empty text or complete fields ending in a comma. In OpenRTB, "at":2 selects second-price
        // auction, and tmax is the time limit in milliseconds.
        builder.append("\"secure\":0").append("}],")
                .append("\"app\":{")
                .append("\"id\":\"").append(this.adapter.getAppID()).append("\",")
                .append("\"name\":\"").append(com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getAppName()).append("\",")
                .append("\"bundle\":\"").append(packageName).append("\",")
                .append(com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getAppCategories()).append("\"storeurl\":\"")
                .append("https://play.google.com/store/apps/details?id=")
                .append(packageName).append("\",")
                .append("\"ver\":\"").append(com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getAppVersion()).append("\"")
                .append("},")

                .append("\"device\":{")
                .append("\"ua\":\"").append(com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getUserAgent()).append("\",")
                .append("\"geo\":").append(com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getLocationJson()).append(",")
                .append("\"lmt\":0,")
                .append("\"ip\":\"").append(com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getUserIP()).append("\",")
                .append("\"ifa\":\"").append(com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getAdvertisingId()).append("\",")
                .append("\"carrier\":\"").append(com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getNetworkOperatorName()).append("\",")
                .append("\"make\":\"").append(com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getDeviceBrand()).append("\",")
                .append("\"model\":\"").append(com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getDeviceModel()).append("\",")
                .append("\"os\":\"Android\",")
                .append("\"osv\":\"").append(com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getOsVersion()).append("\",")
                .append("\"w\":").append(point.x).append(",")
                .append("\"h\":").append(point.y).append(",")
                .append("\"language\":\"").append(language).append("\",")
                .append("\"devicetype\":").append(com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getDeviceType()).append(",")
                .append("\"connectiontype\":").append(connectionType)
                .append("},")

                .append("\"user\":").append(user).append(",")
                .append("\"at\":2,")
                .append(com.cleversolutions.ads.bidding.BidAgent.BidAgentHelper.getBlockedAdCategories())
                .append("\"ext\":{\"pid\": ").append(this.adapter.getSspId()).append("},")
                .append("\"cur\":[\"USD\"],")
                .append("\"tmax\":").append(2000).append(",")
                .append("\"test\":").append(testMode).append("}");

        // The finished text is posted to whatever URL the adapter's getBidUrl() returns for the
        // default endpoint.
        postBidRequest(adapter.getBidUrl("https://ad.mail.ru/api/bid"), builder.toString());
    }

    @Override
    public void onResponse(JSONObject response) {
        // parseBid(response) runs first so that getBid() reflects this response before the bid ID is checked.
        parseBid(response);
        com.cleversolutions.ads.bidding.BidResponse tmpBid = getBid();
        // Example: a bid whose id is "", or no bid at all, fails with code 204. Only a non-empty
        // ID reaches the base onResponse().
        CharSequence id = tmpBid == null ? null : tmpBid.getId();
        boolean isEmpty = id == null || id.length() == 0;
        if (isEmpty) onFailure(new com.cleversolutions.ads.bidding.BidError(204, "Bid ID is empty", response));
        else super.onResponse(response);
    }

    /**
     * Clearing bidId before sending means a second show, or a show after loadAd(), sends nothing.
     */
    public final void sendBid() {
        String bid = this.bidId;
        if (bid != null) {
            this.bidId = null;
            sendBidRequest(bid, null);
        }
    }

    @Override
    public String getAdm() {
        // Returns the ID that onResponse() required to be non-empty, or null when no bid was
        // parsed. On null, the adapters fall back to a load without a bid.
        com.cleversolutions.ads.bidding.BidResponse tmpBid = getBid();
        return tmpBid == null ? null : tmpBid.getId();
    }
}
