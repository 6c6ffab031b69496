package com.cleversolutions.adapters

import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cleversolutions.adapters.pangle.PangleBannerUnit
import com.cleversolutions.adapters.pangle.PangleFullScreenUnit
import com.cleversolutions.adapters.pangle.PangleRewardedUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.ads.mediation.NetworkAdapter
import com.cleversolutions.ads.mediation.ViewMediationAd

/**
 * Pangle in the waterfall: its settings give the app id ("app_id") and one code id per ad type
 * ("banner_id", "inter_id", "reward_id"). The units get no bid.
 */
class PangleAdapter : NetworkAdapter("Pangle") {

    override val versionAndVerify: String get() = TTAdSdk.VERSION

    override val requiredVersion: String get() = TTAdSdk.VERSION

    override fun prepareSettings(info: AdInfo) {
        // Settings without an app id keep the one already set.
        appID = info.optValueOr("app_id", "5000001", appID)
    }

    override fun initMain() {
        TTAdSdk.init(contextService.context, appID, object : TTAdSdk.InitCallback {
            override fun success() = onInitialized(true, "")

            override fun fail(code: Int, message: String?) = onInitialized(false, "$message Code: $code")
        })
    }

    override fun initBanner(info: AdInfo, size: AdSize): ViewMediationAd =
        PangleBannerUnit(info.optValue("banner_id", "900000001"), null)

    override fun initInterstitial(info: AdInfo): BaseMediationAd =
        PangleFullScreenUnit(info.optValue("inter_id", "900000002"), null)

    override fun initRewarded(info: AdInfo): BaseMediationAd =
        PangleRewardedUnit(info.optValue("reward_id", "900000003"), null)
}
