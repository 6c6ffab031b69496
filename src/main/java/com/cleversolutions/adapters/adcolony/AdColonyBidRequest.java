/*
 * Builds and posts an OpenRTB-style JSON bid request for one zone, then turns a winning bid into
 * an ad agent. The constructor fixes the secure flag once. loadAd needs a non-empty user IP,
 * writes a fresh UUID token as both request and impression id, picks a video or banner impression
 * from adSize and posts the text to the adapter's bid server. onResponse parses the bid and either
 * fails with 204 or hands the response on to BidAgent; createAgent then builds the fullscreen or
 * banner agent for the ad type and passes it getAdm() as markup.
 */
package com.cleversolutions.adapters.adcolony;


import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import com.adcolony.sdk.a_2;
import com.cleversolutions.adapters.AdColonyAdapter;
import com.cleversolutions.ads.AdSettings;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.bidding.BidAgent;
import com.cleversolutions.ads.bidding.BidError;
import com.cleversolutions.ads.mediation.AdInfo;
import com.cleversolutions.ads.mediation.BaseMediationAd;

import java.util.Locale;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdColonyBidRequest extends BidAgent {
    private final String zoneId;
    private final AdColonyAdapter adapter;
    /**
     * Null means a video impression; otherwise its height picks the banner size.
     */
    private final AdSize adSize;
    /**
     * Always 0 or 1; written as imp.secure in each request.
     */
    private final int secure;

    public AdColonyBidRequest(int adType, @NotNull AdInfo data, @NotNull String zoneId, @NotNull AdColonyAdapter adapter, @Nullable AdSize adSize) {
        super(adType, data, true);
        this.zoneId = zoneId;
        this.adapter = adapter;
        this.adSize = adSize;
        // 1 only on API 23+ when cleartext traffic is not permitted
        int secure = 1;
        try {
        	
            // Below API 23 the flag is 0; if the policy lookup throws anything, it also falls back
            // to 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                secure = 0;
            } else {
                NetworkSecurityPolicy policy = NetworkSecurityPolicy.getInstance();
                secure = policy.isCleartextTrafficPermitted() ? 0 : secure;
            }
        } catch (Throwable e) {
            secure = 0;
        }

        this.secure = secure;
    }

    @NotNull
    @Override
    public BaseMediationAd createAgent() {
        BaseMediationAd result;
        
        // Type 2 builds a non-rewarded fullscreen agent, 4 a rewarded one and 1 a banner; any
        // other type throws NotImplementedError.
        switch (getAdType()) {
        	
            case 2:
                result = new AdColonyFullscreen(this.zoneId, false,getAdm());
                break;
            case 4:
                result = new AdColonyFullscreen(this.zoneId, true,getAdm());
                break;
            case 1:
                result = new AdColonyBanner(this.zoneId,getAdm());
                break;
            default:
                throw new kotlin.NotImplementedError();
        }

        return result;
    }

    @Override
    public void loadAd(@NotNull Context context, int testMode, @NotNull AdSettings adSettings, @NotNull String floor) throws JSONException {
        // An empty BidAgentHelper.getUserIP() reports the error and posts nothing.
        if (BidAgentHelper.getUserIP().length() == 0) {
            reportError("Ip Address can not be null -- GDPR Consent opt-out may cause this");
        } else {
            // A new token on each loadAd, so retries never reuse a request id.
            this.setToken(UUID.randomUUID().toString());
            String packageName = context.getPackageName();
            // coppa is 1 only when getConfig() returns exactly 1.
            int coppa = adSettings.getConfig() == 1 ? 1 : 0;
            int connType = BidAgentHelper.getNetworkClass(context);
            String language = Locale.getDefault().getLanguage();
            Point size = BidAgentHelper.getScreenSize(context);
            JSONObject userJson = BidAgentHelper.getTargetingJson();
            String sdk = a_2.d();
            StringBuilder builder = new StringBuilder(2048);
            // floor is appended as raw text, so it must already be a JSON number such as "0.5".
            StringBuilder postBody = builder.append("{\"id\":\"").append(this.getToken()).append("\",").append("\"imp\":[{").append("\"id\":\"").append(this.getToken()).append("\",").append("\"bidfloor\":").append(floor).append(",").append("\"bidfloorcur\":\"USD\",");
            Object sizeValue = this.adSize;
            // Without an adSize the impression is a video one, sized from the screen point
            // BidAgentHelper.getScreenSize(context) returns.
            Integer bannerHeight = sizeValue != null ? ((AdSize)sizeValue).getHeight() : null;
            sizeValue = bannerHeight;
            if (bannerHeight == null) {
                postBody.append("\"video\": {").append("\"w\":").append(size.x).append(",").append("\"h\":").append(size.y).append(",").append("\"battr\":[],").append("\"mimes\":[\"video/mp4\"],").append("\"minduration\":5,").append("\"maxduration\":60,").append("\"linearity\":1},");
            } else if (((Number)sizeValue).intValue() > 249) {
                postBody.append("\"banner\": {\"h\":250,\"w\":300,");
            } else if (((Number)sizeValue).intValue() > 89) {
                postBody.append("\"banner\": {\"h\":90,\"w\":728,");
            } else {
                if (((Number)sizeValue).intValue() <= 49) {
                    this.reportError("NOT SUPPORTED AD FORMAT");
                    return;
                }

                postBody.append("\"banner\": {\"h\":50,\"w\":320,");
            }

            // sizeValue is non-null only on the banner branches, so this closes the banner object;
            // the video branch already closed its own.
            if (sizeValue != null) {
                postBody.append("\"battr\":[],\"mimes\":[\"text/html\",\"text/javascript\",\"image/gif\",\"image/png\",\"image/jpeg\"]},");
            }

            // The secure flag, collected signals, zone id and app id go into imp.ext, and the imp
            // array ends here.
            postBody.append("\"secure\":").append(this.secure).append(",").append("\"ext\":{").append("\"adc_data\":\"").append(this.adapter.getCollectedSignals()).append("\",").append("\"adc_zone_id\":\"").append(this.zoneId).append("\",").append("\"adc_app_id\":\"").append(this.adapter.getAppID()).append("\"}}],");
            // getAppCategories and getBlockedAdCategories get no comma from this code after them,
            // so each must supply its own trailing comma or be empty. Device w and h reuse the
            // same screen point as the video size, and the test field carries testMode as given.
            postBody.append("\"app\":{").append("\"id\":\"").append(this.adapter.getAppID()).append("\",").append("\"name\":\"").append(BidAgentHelper.getAppName()).append("\",").append(BidAgentHelper.getAppCategories()).append("\"bundle\":\"").append(packageName).append("\",").append("\"storeurl\":\"https://play.google.com/store/apps/details?id=").append(packageName).append("\",").append("\"publisher\":{").append("\"id\":\"").append(this.adapter.getAppPublisherId()).append("\"").append("}},").append("\"device\":{").append("\"ua\":\"").append(BidAgentHelper.getUserAgent()).append("\",").append("\"geo\":").append(BidAgentHelper.getLocationJson()).append(",").append("\"dnt\":0,").append("\"ip\":\"").append(BidAgentHelper.getUserIP()).append("\",").append("\"ifa\":\"").append(BidAgentHelper.getAdvertisingId()).append("\",").append("\"carrier\":\"").append(BidAgentHelper.getNetworkOperatorName()).append("\",").append("\"make\":\"").append(BidAgentHelper.getDeviceBrand()).append("\",").append("\"model\":\"").append(BidAgentHelper.getDeviceModel()).append("\",").append("\"os\":\"android\",").append("\"osv\":\"").append(BidAgentHelper.getOsVersion()).append("\",").append("\"w\":").append(size.x).append(",").append("\"h\":").append(size.y).append(",").append("\"language\":\"").append(language).append("\",").append("\"devicetype\":").append(BidAgentHelper.getDeviceType()).append(",").append("\"connectiontype\":").append(connType).append("},").append("\"regs\":{").append("\"coppa\":").append(coppa).append("},").append("\"user\":").append(userJson).append(",").append("\"at\":2,").append("\"cur\":[\"USD\"],").append(BidAgentHelper.getBlockedAdCategories()).append("\"displaymanagerver\":\"").append(sdk).append("\",").append("\"tmax\":").append(2000).append(",").append("\"test\":").append(testMode).append("}");

            // The ssp id is added as a query parameter to the adapter's bid server address.
            String url = this.adapter.getBidServer() + "/bid_request?ssp_id=" + this.adapter.getSspId();
            this.postBidRequest(url, postBody.toString());
        }
    }

    @Override
    public void onResponse(@NotNull JSONObject response) {
        // getBid is read only after parseBid. With no bid the request fails with 204 and a
        // reason from nbr; optInt gives 0 when nbr is absent.
        parseBid(response);
        if (getBid() == null) {
            // With no nbr in the response, optInt gives 0, so the description comes from
            // getErrorDescription(0).
            this.onFailure(new BidError(204, BidAgentHelper.getErrorDescription(response.optInt("nbr")), response));
        } else {
            super.onResponse(response);
        }
    }
}
