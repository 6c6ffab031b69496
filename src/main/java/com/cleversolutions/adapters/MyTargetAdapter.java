package com.cleversolutions.adapters;

import com.cleversolutions.adapters.mytarget.MyTargetBannerAd;
import com.cleversolutions.adapters.mytarget.MyTargetBidRequest;
import com.cleversolutions.adapters.mytarget.MyTargetInterstitialAd;
import com.cleversolutions.adapters.mytarget.MyTargetRewardedAd;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.bidding.BidAgent;
import com.cleversolutions.ads.mediation.AdInfo;
import com.cleversolutions.ads.mediation.AdInitException;
import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.cleversolutions.ads.mediation.NetworkAdapter;
import com.cleversolutions.ads.mediation.ViewMediationAd;
import com.my.target.common.MyTargetSdk;

import java.net.URI;

/**
 * The myTarget network: waterfall units by slot id ("banner_slot", "inter_slot", "reward_slot")
 * and a bid agent for each ad type whose bidding field (see getRemoteField) holds a slot id.
 */
public final class MyTargetAdapter extends NetworkAdapter {

    private int sspId;

    public MyTargetAdapter() {
        super("myTarget");
    }

    @Override
    public String getVersionAndVerify() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return getConstValue("com.my.target.common.MyTargetSdk", "VERSION");
    }

    @Override
    public String getRequiredVersion() {
        return "1.0.0";
    }

    @Override
    public void initMain() {
        MyTargetSdk.init(getContextService().getContext());
        onInitialized(true, "");
    }

    /** The SSP id of the app's bid requests; the last "ssp_id" setting wins. */
    @Override
    public void prepareSettings(AdInfo info) {
        sspId = info.optValueOr("ssp_id", sspId, sspId);
    }

    @Override
    public ViewMediationAd initBanner(AdInfo info, AdSize size) throws AdInitException {
        return new MyTargetBannerAd(slotOf(info, "banner_slot", 1001), null);
    }

    @Override
    public BaseMediationAd initInterstitial(AdInfo info) throws AdInitException {
        return new MyTargetInterstitialAd(slotOf(info, "inter_slot", 1002), null);
    }

    @Override
    public BaseMediationAd initRewarded(AdInfo info) throws AdInitException {
        return new MyTargetRewardedAd(slotOf(info, "reward_slot", 1003), null);
    }

    /** A bid agent only where the settings give the type's bidding field a slot id. */
    @Override
    public BidAgent initBidding(int adType, AdInfo info, AdSize size) {
        String field = getRemoteField(adType, size, true, true);
        if (field == null) return null;
        int slotId = info.optValueOr(field, 0, 0);
        return slotId > 0 ? new MyTargetBidRequest(adType, info, slotId, size, this) : null;
    }

    /** The install's token for the user of a bid request. */
    public String getBidToken() {
        return MyTargetSdk.getBidderToken();
    }

    public int getSspId() {
        return sspId;
    }

    /** The bid endpoint: the default's path on the "bidServer" setting's host when it is set. */
    public String getBidUrl(String defaultUrl) {
        String server = getMetaData("bidServer");
        if (server == null || server.isEmpty()) return defaultUrl;
        return server.replaceAll("/+$", "") + URI.create(defaultUrl).getPath();
    }

    private static int slotOf(AdInfo info, String key, int demo) throws AdInitException {
        int slotId = info.optValueOr(key, demo, 0);
        if (slotId <= 0) throw new AdInitException("No slot id in " + key);
        return slotId;
    }
}
