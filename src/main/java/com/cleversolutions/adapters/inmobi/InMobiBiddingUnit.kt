/*
 * Connects an InMobi banner or interstitial load to the bidding flow: requestBid returns an empty
 * JSON object, and loadAd binds an agent and starts it on the main thread. The agent reports back
 * through one of the onAgentResult overloads, which ignore stale agents and post the result to a
 * worker thread. A result that carries info sets the network name and bid, then starts expiry and
 * signals success. A result without info reports the status as an error.
 */
package com.cleversolutions.adapters.inmobi

import android.content.Context
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.basement.ThreadDispatcher
import com.inmobi.ads.a_2
import com.inmobi.ads.b_2
import org.json.JSONObject

internal class InMobiBiddingUnit(
    adType: Int,
    data: AdInfo,
    private val placementId: Long
) : BidAgent(adType, data, false) {

    private var networkName = "InMobi"

    override fun createAgent(): BaseMediationAd = agent!!

    override fun loadAd(context: Context, type: Int, adSettings: AdSettings, floor: String) {
        // Ad type 1 gets a banner unit, and every other type gets the interstitial unit.
        bindAgent(
            if (this.adType == 1)
                InMobiBannerUnit(placementId, this)
            else
                InMobiInterstitialUnit(placementId, this)
        )
        ThreadDispatcher.runOnMain {
            try {
                (agent as BiddingAgent).startAd(context, this)
            } catch (e: Throwable) {
                // Start errors are reported from a worker thread, which is the same thread kind
                // that load results use.
                ThreadDispatcher.postOnWorker {
                    reportError(e.toString())
                }
            }
        }
    }

    override fun requestBid(floorPrice: Double, listener: BidListener) {
        listener.onResponse(JSONObject())
    }

    override fun notifyLoss(loseReason: Int, auctionPrice: Double) {
        if (isExpired()) {
            agent?.apply {
                logInfo("Ad has Expired")
                disposeSafely()
            }
            // The agent is cleared even when it was already null, and then the unit resets.
            agent = null
            reset()
        }
    }

    fun setNetworkName(name: String) {
        networkName = name
    }

    override fun getNetworkName() = networkName

    internal fun onAgentResult(agent: BaseMediationAd, info: a_2) {
        if (this.agent != agent) return
        // A result with info is paired with an active status, so notifyResult always gets both.
        notifyResult(info, b_2(b_2.a_2.AD_ACTIVE))
    }

    internal fun onAgentResult(agent: BaseMediationAd, status: b_2) {
        if (this.agent != agent) return
        notifyResult(null, status)
    }

    private fun notifyResult(info: a_2?, status: b_2) {
        ThreadDispatcher.postOnWorker {
            notifyLoadResult(info, this, status)
        }
    }

    private fun notifyLoadResult(info: a_2?, unit: InMobiBiddingUnit, status: b_2) {
        if (info == null) {
            unit.reportError(status.b())
        } else {
            unit.apply {
                // If the key is absent, the source name falls back to "InMobi".
                setNetworkName(info.b().optString("adSourceName", "InMobi"))
                bid = BidResponse(info.a())
                startExpiry()
                onRequestSuccess()
            }
        }
    }

    interface BiddingAgent {
        fun startAd(context: Context, unit: InMobiBiddingUnit)
    }
}
