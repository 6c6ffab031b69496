package com.cleversolutions.adapters

import com.cleversolutions.adapters.unity.UnityBannerAdapter
import com.cleversolutions.adapters.unity.UnityInterstitialAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.ads.mediation.NetworkAdapter
import com.cleversolutions.ads.mediation.ViewMediationAd
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds

/**
 * Unity Ads in the waterfall: its settings give the game id ("game_id") and one placement per ad
 * type ("banner_id", "inter_id", "reward_id"). Rewarded uses the interstitial unit: a completed
 * show is the reward.
 */
class UnityAdsAdapter : NetworkAdapter("UnityAds") {

    override val versionAndVerify: String get() = UnityAds.VERSION

    override val requiredVersion: String get() = UnityAds.VERSION

    override fun prepareSettings(info: AdInfo) {
        // Settings without a game id keep the one already set.
        appID = info.optValueOr("game_id", "1000001", appID)
    }

    override fun initMain() {
        UnityAds.initialize(contextService.context, appID, object : IUnityAdsInitializationListener {
            override fun onInitializationComplete() = onInitialized(true, "")

            override fun onInitializationFailed(message: String?) = onInitialized(false, message ?: "")
        })
    }

    override fun initBanner(info: AdInfo, size: AdSize): ViewMediationAd =
        UnityBannerAdapter(info.optValue("banner_id", "Banner_Android"))

    override fun initInterstitial(info: AdInfo): BaseMediationAd =
        UnityInterstitialAdapter(info.optValue("inter_id", "Interstitial_Android"))

    override fun initRewarded(info: AdInfo): BaseMediationAd =
        UnityInterstitialAdapter(info.optValue("reward_id", "Rewarded_Android"))
}
