package com.cleversolutions.adapters

import com.cleversolutions.adapters.vungle.VungleBannerAd
import com.cleversolutions.adapters.vungle.VungleInterstitialAd
import com.cleversolutions.adapters.vungle.VungleNativeAd
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.ads.mediation.NetworkAdapter
import com.cleversolutions.ads.mediation.ViewMediationAd
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.a_2

/**
 * The Vungle network: banners, the 300x250 MREC, interstitial and rewarded ads in the waterfall.
 * Settings keys: "appId", and the placement reference ids "banner", "mrec", "inter", "reward".
 */
class VungleAdapter : NetworkAdapter("Vungle") {

    override val versionAndVerify: String
        get() = getConstValue("com.vungle.warren.Vungle", "VERSION_NAME")

    override val requiredVersion: String
        get() = Vungle.VERSION_NAME

    override fun prepareSettings(info: AdInfo) {
        // The first source of the network that names an app id sets it
        if (appID.isEmpty()) appID = info.optValueOr("appId", DEMO_APP_ID, "")
    }

    override fun initMain() {
        Vungle.init(appID, contextService.context, object : InitCallback {
            override fun onSuccess() = onInitialized(true, "")

            override fun onError(error: a_2) = onInitialized(false, "Error code ${error.a()}")
        })
    }

    override fun initBanner(info: AdInfo, size: AdSize): ViewMediationAd {
        // The 300x250 size is the SDK's MREC ad, the smaller sizes its banner
        return if (size.height > 249) VungleNativeAd(info.optValue("mrec", "DEMO-MREC"), null)
        else VungleBannerAd(info.optValue("banner", "DEMO-BANNER"), null)
    }

    override fun initInterstitial(info: AdInfo): BaseMediationAd =
        VungleInterstitialAd(info.optValue("inter", "DEMO-INTERSTITIAL"), null)

    override fun initRewarded(info: AdInfo): BaseMediationAd =
        VungleInterstitialAd(info.optValue("reward", "DEMO-REWARDED"), null)

    private companion object {
        const val DEMO_APP_ID = "demo-app"
    }
}
