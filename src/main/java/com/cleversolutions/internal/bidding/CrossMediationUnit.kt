/*
 * Fills a bid-list slot for a network run through another mediation: isReady is always false,
 * loadAd only reports an error naming that mediation, and createAgent throws NotImplementedError.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BaseMediationAd

internal class CrossMediationUnit(priority: Int, data: AdInfo, val mediation: String) : BidAgent(priority, data, false) {

	override fun createAgent(): BaseMediationAd {
		throw NotImplementedError()
	}

	override fun loadAd(context: Context, testMode: Int, adSettings: AdSettings, floor: String) {
		reportError("Cross mediation: $mediation")
	}

	override fun isReady(): Boolean = false
}
