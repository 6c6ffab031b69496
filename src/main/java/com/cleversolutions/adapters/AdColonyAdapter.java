package com.cleversolutions.adapters;

import com.adcolony.sdk.a_2;
import com.cleversolutions.adapters.adcolony.AdColonyBanner;
import com.cleversolutions.adapters.adcolony.AdColonyBidRequest;
import com.cleversolutions.adapters.adcolony.AdColonyFullscreen;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.bidding.BidAgent;
import com.cleversolutions.ads.mediation.AdInfo;
import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.cleversolutions.ads.mediation.NetworkAdapter;
import com.cleversolutions.ads.mediation.ViewMediationAd;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * AdColony: banners and interstitial and rewarded zones in the waterfall, or bids for them where
 * the settings name a bid zone. Settings keys: "app_id", "banner_zone", "inter_zone",
 * "reward_zone", the bid zones under the fields of getRemoteField, "publisher_id" and "ssp_id".
 */
public final class AdColonyAdapter extends NetworkAdapter {

    // The bid requests go here unless the "bidServer" setting names another server
    private static final String BID_HOST = "https://rtb.adcolony.com";
    private static final String[] ZONE_KEYS = {"banner_zone", "inter_zone", "reward_zone",
            "banner_rtb", "banner_rtbMREC", "banner_rtbLEAD", "inter_rtb", "reward_rtb"};

    private final Set<String> zones = new LinkedHashSet<>();
    private volatile String collectedSignals = "";
    private volatile String appPublisherId = "";
    private volatile String sspId = "";

    public AdColonyAdapter() {
        super("AdColony");
    }

    @NotNull
    @Override
    public String getVersionAndVerify() {
        return a_2.d();
    }

    @NotNull
    @Override
    public String getRequiredVersion() {
        return a_2.d();
    }

    @Override
    public void prepareSettings(@NotNull AdInfo info) {
        String appId = info.optValueOr("app_id", "demo-app", "");
        if (!appId.isEmpty())
            setAppID(appId);
        String publisher = info.optValueOr("publisher_id", "", "");
        if (!publisher.isEmpty())
            appPublisherId = publisher;
        String ssp = info.optValueOr("ssp_id", "", "");
        if (!ssp.isEmpty())
            sspId = ssp;
        boolean added = false;
        synchronized (zones) {
            for (String key : ZONE_KEYS) {
                String zone = info.optValueOr(key, demoZone(key), "");
                if (!zone.isEmpty())
                    added |= zones.add(zone);
            }
        }
        // Zones of later settings join the SDK that is already configured
        if (added && isInitialized())
            configure();
    }

    @Override
    public void initMain() {
        boolean configured = configure();
        onInitialized(configured, configured ? "" : "App id is empty");
    }

    private boolean configure() {
        String[] zoneIds;
        synchronized (zones) {
            zoneIds = zones.toArray(new String[0]);
        }
        boolean configured = a_2.configure(getContextService().getContext(), getAppID(), zoneIds);
        collectedSignals = a_2.collectSignals();
        return configured;
    }

    // Test mode fills the waterfall zones; bid zones stay empty, so no bid server is needed
    private static String demoZone(String key) {
        return key.endsWith("_zone") ? "demo-" + key : "";
    }

    @NotNull
    @Override
    public ViewMediationAd initBanner(@NotNull AdInfo info, @NotNull AdSize size) {
        return initBanner(info);
    }

    @NotNull
    @Override
    public ViewMediationAd initBanner(@NotNull AdInfo info) {
        return new AdColonyBanner(info.optValueOr("banner_zone", demoZone("banner_zone"), ""), null);
    }

    @NotNull
    @Override
    public BaseMediationAd initInterstitial(@NotNull AdInfo info) {
        return new AdColonyFullscreen(info.optValueOr("inter_zone", demoZone("inter_zone"), ""), false, null);
    }

    @NotNull
    @Override
    public BaseMediationAd initRewarded(@NotNull AdInfo info) {
        return new AdColonyFullscreen(info.optValueOr("reward_zone", demoZone("reward_zone"), ""), true, null);
    }

    @Nullable
    @Override
    public BidAgent initBidding(int adType, @NotNull AdInfo info, @Nullable AdSize size) {
        // A bid zone in the settings field of the type and size makes this network a bidder there
        String field = getRemoteField(adType, size, true, true);
        String zone = field == null ? "" : info.optValueOr(field, "", "");
        if (zone.isEmpty())
            return null;
        return new AdColonyBidRequest(adType, info, zone, this, adType == 1 ? size : null);
    }

    /** Base URL of the bid server: the "bidServer" setting, or the network's own host. */
    public String getBidServer() {
        String server = getMetaData("bidServer");
        return server == null || server.isEmpty() ? BID_HOST : server;
    }

    public String getCollectedSignals() {
        return collectedSignals;
    }

    public String getAppPublisherId() {
        return appPublisherId;
    }

    public String getSspId() {
        return sspId;
    }
}
