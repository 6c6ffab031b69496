package com.cleversolutions.adapters;

import com.cleversolutions.adapters.mintegral.MintegralBidAd;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.bidding.BidAgent;
import com.cleversolutions.ads.mediation.AdInfo;
import com.cleversolutions.ads.mediation.NetworkAdapter;
import com.mbridge.msdk.MBridgeSdk;

/**
 * Mintegral serves banner, interstitial and rewarded by bidding only, through the SDK's bid
 * manager. Settings keys: "appId", "appKey", and per ad type the bid placement under the field
 * getRemoteField names ("banner_rtb", "inter_rtb", "reward_rtb") with its unit id under the same
 * name plus "_unit".
 */
public final class MintegralAdapter extends NetworkAdapter {

    // Values used by the test-mode DEMO settings
    private static final String DEMO_APP_ID = "118001";
    private static final String DEMO_APP_KEY = "demo-app-key";
    private static final String DEMO_PLACEMENT = "290001";
    private static final int DEMO_UNIT = 1490001;

    private String appKey = "";

    public MintegralAdapter() {
        super("Mintegral");
    }

    @Override
    public String getVersionAndVerify() {
        return MBridgeSdk.VERSION;
    }

    @Override
    public String getRequiredVersion() {
        return MBridgeSdk.VERSION;
    }

    @Override
    public void prepareSettings(AdInfo info) {
        // The first settings that name the app keep it, as for the app ids of other networks
        if (getAppID().isEmpty()) {
            setAppID(info.optValueOr("appId", DEMO_APP_ID, ""));
            appKey = info.optValueOr("appKey", DEMO_APP_KEY, "");
        }
    }

    @Override
    public void initMain() {
        MBridgeSdk.init(getContextService().getContext(), getAppID(), appKey, this::onInitialized);
    }

    @Override
    public BidAgent initBidding(int adType, AdInfo info, AdSize size) {
        // A bidder only where the settings name a bid placement for the type and size
        String field = getRemoteField(adType, size, false, false);
        if (field == null) return null;
        String placementId = info.optValueOr(field, DEMO_PLACEMENT, "");
        if (placementId.isEmpty()) return null;
        int unitId = info.optValueOr(field + "_unit", DEMO_UNIT, 0);
        return new MintegralBidAd(adType, info, placementId, unitId, size);
    }
}
