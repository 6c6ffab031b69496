package com.cleversolutions.adapters;

import com.cleversolutions.adapters.ironsource.IronSourceDemandListener;
import com.cleversolutions.adapters.ironsource.IronSourceLifecycleTracker;
import com.cleversolutions.ads.mediation.AdInfo;
import com.cleversolutions.ads.mediation.BaseMediationAd;
import com.cleversolutions.ads.mediation.NetworkAdapter;
import com.ironsource.mediationsdk.IronSource;

/**
 * IronSource in demand-only mode: interstitial and rewarded agents of one shared demand listener,
 * each for the instance id of its ad source. The app key is the settings' ironsource_app_id.
 */
public final class IronSourceAdapter extends NetworkAdapter {

    /** Settings key of the instance id, and the instance of the test-mode demo settings. */
    private static final String INSTANCE_KEY = "instance_id";
    private static final String DEMO_INSTANCE = "0";
    private static final String DEMO_APP_KEY = "demo";

    private final IronSourceDemandListener demandListener = new IronSourceDemandListener();

    public IronSourceAdapter() {
        super("IronSource");
    }

    @Override
    public String getVersionAndVerify() {
        return IronSource.SDK_VERSION;
    }

    @Override
    public String getRequiredVersion() {
        return IronSource.SDK_VERSION;
    }

    @Override
    public void prepareSettings(AdInfo info) {
        // Test-mode demo settings carry no ironsource_app_id, so the demo app key is used
        if (getAppID().isEmpty() && info.getIsEnabled()) setAppID(DEMO_APP_KEY);
    }

    @Override
    public void initMain() {
        if (getAppID().isEmpty()) {
            onInitialized(false, "App key is empty");
            return;
        }
        IronSource.initISDemandOnly(getContextService().getContext(), getAppID());
        IronSource.setISDemandOnlyInterstitialListener(demandListener);
        IronSource.setISDemandOnlyRewardedVideoListener(demandListener);
        // Forwards the app's activity pause and resume to the SDK
        getContextService().getApplication()
                .registerActivityLifecycleCallbacks(new IronSourceLifecycleTracker());
        onInitialized(true, "");
    }

    @Override
    public BaseMediationAd initInterstitial(AdInfo info) {
        return demandListener.createAgent(info.optValueOr(INSTANCE_KEY, DEMO_INSTANCE, ""), 2);
    }

    @Override
    public BaseMediationAd initRewarded(AdInfo info) {
        return demandListener.createAgent(info.optValueOr(INSTANCE_KEY, DEMO_INSTANCE, ""), 4);
    }
}
