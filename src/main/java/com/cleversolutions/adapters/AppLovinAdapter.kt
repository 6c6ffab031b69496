package com.cleversolutions.adapters

import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.adapters.applovin.AppLovinBiddingUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.NetworkAdapter

/**
 * The AppLovin network. The settings name it "AppLovin" (the app's SDK key) and "MAX" (its
 * bidder): both adapters share the one SDK instance, and only "MAX" bids.
 */
open class AppLovinAdapter(net: String) : NetworkAdapter(net) {

    constructor() : this("AppLovin")

    val sdk: AppLovinSdk
        get() = AppLovinSdk.getInstance(contextService.context)

    override val versionAndVerify: String
        get() = AppLovinSdk.VERSION

    override val requiredVersion: String
        get() = AppLovinSdk.VERSION

    override fun initMain() {
        sdk.initialize(appID) { success, message -> onInitialized(success, message) }
    }

    // A bidder for each type whose settings field holds its MAX ad unit id
    override fun initBidding(adType: Int, info: AdInfo, size: AdSize?): BidAgent? {
        if (net != "MAX") return null
        val field = getRemoteField(adType, size, true, true) ?: return null
        val unitId = info.optValueOr(field, "0123456789abcdef", "")
        if (unitId.isEmpty()) return null
        return AppLovinBiddingUnit(adType, info, unitId, this)
    }
}

/** The name "MAX" of the AppLovin network. */
class MAXAdapter : AppLovinAdapter("MAX")
