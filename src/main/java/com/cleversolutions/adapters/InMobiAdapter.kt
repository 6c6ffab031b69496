/*
 * Sets up InMobi as a bidder only. prepareSettings takes the account id, initMain starts the SDK
 * with it, and initBidding makes a bid unit for an ad type only when that type's settings field
 * holds a positive placement id.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.inmobi.InMobiBiddingUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.NetworkAdapter
import com.inmobi.sdk.InMobiSdk

/** The InMobi network: a bidder for each type whose settings field holds its placement id. */
class InMobiAdapter : NetworkAdapter("InMobi") {

    override val versionAndVerify: String
        get() = InMobiSdk.VERSION

    override val requiredVersion: String
        get() = InMobiSdk.VERSION

    // The account id comes with the network's settings
    override fun prepareSettings(info: AdInfo) {
        // Only an empty appID is filled, so the first settings that give an account keep it. An
        // empty result leaves it open for later settings.
        if (appID.isEmpty()) appID = info.optValueOr("account", "4028cb8b2c3a0b45012c406824e800e7", "")
    }

    override fun initMain() {
        // A null error counts as success. Any other error is passed on as the failure message.
        InMobiSdk.init(contextService.context, appID) { error -> onInitialized(error == null, error ?: "") }
    }

    override fun initBidding(adType: Int, info: AdInfo, size: AdSize?): BidAgent? {
        val field = getRemoteField(adType, size, true, true) ?: return null
        val placementId = info.optValueOr(field, 1640000000001L, 0L)
        // A missing field gives 0, which means no bidder. Negative ids are turned away too.
        if (placementId <= 0L) return null
        return InMobiBiddingUnit(adType, info, placementId)
    }
}
