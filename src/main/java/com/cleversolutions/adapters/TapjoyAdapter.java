package com.cleversolutions.adapters;

import com.cleversolutions.adapters.tapjoy.TapjoyPlacementAd;
import com.cleversolutions.ads.mediation.AdInfo;
import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.cleversolutions.ads.mediation.NetworkAdapter;
import com.tapjoy.ad;

/**
 * Tapjoy: interstitial and rewarded are both placements by name. The SDK key comes from the
 * ad source's settings.
 */
public final class TapjoyAdapter extends NetworkAdapter {

    /** Settings keys of the SDK key and the placement name, and their test-mode demo values. */
    private static final String SDK_KEY = "sdk_key";
    private static final String PLACEMENT_KEY = "placement";
    private static final String DEMO_SDK_KEY = "demo";
    private static final String DEMO_PLACEMENT = "demo_placement";

    public TapjoyAdapter() {
        super("Tapjoy");
    }

    @Override
    public String getVersionAndVerify() {
        return ad.SDK_VERSION;
    }

    @Override
    public String getRequiredVersion() {
        return ad.SDK_VERSION;
    }

    @Override
    public void prepareSettings(AdInfo info) {
        if (getAppID().isEmpty()) setAppID(info.optValueOr(SDK_KEY, DEMO_SDK_KEY, ""));
    }

    @Override
    public void initMain() {
        if (getAppID().isEmpty()) {
            onInitialized(false, "SDK key is empty");
            return;
        }
        ad.connect(getContextService().getContext(), getAppID());
        onInitialized(true, "");
    }

    // A placement the SDK cannot give makes the unit's constructor throw: the agent then fails

    @Override
    public BaseMediationAd initInterstitial(AdInfo info) {
        return new TapjoyPlacementAd(info.optValueOr(PLACEMENT_KEY, DEMO_PLACEMENT, ""));
    }

    @Override
    public BaseMediationAd initRewarded(AdInfo info) {
        return new TapjoyPlacementAd(info.optValueOr(PLACEMENT_KEY, DEMO_PLACEMENT, ""));
    }
}
