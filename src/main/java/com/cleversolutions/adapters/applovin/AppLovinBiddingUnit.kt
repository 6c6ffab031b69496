/*
 * Runs a MAX load as a bidding unit: requestBid answers at once with an empty JSON object, and the
 * price is known only after loadAd creates an agent for the ad type and that agent reports back.
 * On load, onUnitLoaded reads the filled ad, maps its network name to a display name, turns
 * revenue into a CPM bid, picks the matching AdInfo gathered by applyData and starts expiry.
 * Failures become BidError values, and a missing error counts as no fill. notifyLoss discards the
 * agent only once the bid has expired.
 */
package com.cleversolutions.adapters.applovin

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.adapters.AppLovinAdapter
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BaseMediationAd
import org.json.JSONObject
import java.util.Locale

internal class AppLovinBiddingUnit(
    adType: Int,
    data: AdInfo,
    val unitId: String,
    private val adapter: AppLovinAdapter
) : BidAgent(adType, data, false) {

    private var networkName = "MAX"
    /**
     * Every AdInfo passed to applyData is kept here, and the list is searched by network name when
     * an ad loads; a name with no entry gives null unit data.
     */
    private val dataList = ArrayList<AdInfo>(8)

    fun setNetworkName(name: String) {
        networkName = name
    }

    override fun getNetworkName() = networkName

    override fun isReady(): Boolean {
        // A null agent counts as not ready, even if the base check passes.
        return super.isReady() && agent?.isReadyToShow() == true
    }

    val sdk: AppLovinSdk get() = adapter.sdk

    // Sets the retries preference to -1 when its key is still 'mra'
    fun configureRetries() {
        val retriesKey: com.applovin.impl.sdk.c.b_2<Int> = com.applovin.impl.sdk.c.a_2.M
        // The write happens only if the field's key is 'mra'; with any other key an error is
        // logged and nothing is written.
        if (retriesKey.a() != "mra") {
            agent?.logError("Retries preference Retries field is not valid. Find new field with key 'mra'.")
            return
        }
        sdk.coreSdk.K().a(retriesKey, -1)
    }

    override fun requestBid(floorPrice: Double, listener: BidListener) {
        listener.onResponse(JSONObject())
    }

    override fun notifyLoss(loseReason: Int, auctionPrice: Double) {
        if (isExpired()) {
            agent?.apply {
                logInfo("Ad has Expired")
                try {
                    // A throwing dispose is swallowed, so the agent is still cleared and reset
                    // still runs.
                    onDispose()
                } catch (ignored: Throwable) {
                }
                agent = null
            }
            reset()
        }
    }

    /**
     * This needs loadAd to have bound an agent first; called earlier, it throws.
     */
    override fun createAgent(): BaseMediationAd = agent!!

    override fun loadAd(context: Context, type: Int, adSettings: AdSettings, floor: String) {
        setNetworkName("MAX")
        // Types 1, 2 and 4 map to banner, interstitial and rewarded agents; any other type throws
        // before an agent is bound.
        val agent: BaseMediationAd = when (this.adType) {
            1 -> MaxBannerAgent(this)
            2 -> MaxInterstitialAgent(this)
            4 -> MaxRewardedAgent(this)
            else -> throw NotImplementedError()
        }
        bindAgent(agent)
        attachAgent(agent)
        agent.markLoading()
    }

    override fun onUnitLoaded(agent: BaseMediationAd) {
        // Callbacks from an agent that is no longer the current one return early, so the base load
        // handling is skipped too.
        if (this.agent != agent) return
        (agent as MaxAgent).apply {
            val ad = getAd()
            if (ad == null) {
                reportError("Loaded but ad info is null")
                return
            } else {
                networkName = ad.networkName
            }
            // Names are matched in lowercase, so 'TikTok' becomes 'Pangle'; unknown names are kept
            // as reported.
            when (networkName.lowercase(Locale.ENGLISH)) {
                "adcolony" -> "AdColony"
                "applovin", "applovin_exchange" -> "AppLovin"
                "bytedance", "tiktok", "pangle" -> "Pangle"
                "facebook" -> "Facebook"
                "inmobi" -> "InMobi"
                "mintegral" -> "Mintegral"
                "mytarget" -> "myTarget"
                "vungle" -> "Vungle"
                else -> networkName
            }.let { networkName = it }

            val rate = ad.revenue
            // The negated test also catches NaN revenue. For example, revenue 0.0025 gives
            // priority 1 and a CPM of 2.5, while zero revenue gives priority 2 and 0.001, unless
            // the network is Facebook.
            val cpm = if (!(rate > 0)) {
                agent.logError("Loaded with unknown price from $networkName")
                priority = 2
                if (networkName == "Facebook")
                    BidAgent.getNetworkPrice(networkName, adType)
                else
                    0.001
            } else {
                priority = 1
                rate * 1000
            }
            // Take the data of the network that filled the ad
            val data = dataList.find {
                it.getNetworkName() == networkName
            }
            setUnitData(data)
            bid = BidResponse(cpm)
            startExpiry()
        }
        super.onUnitLoaded(agent)
    }

    override fun onUnitFailed(agent: BaseMediationAd) {
        super.onUnitFailed(agent)
        // Unlike onUnitLoaded, the base failure handling runs before the check for a stale agent.
        if (this.agent != agent) return
        val error = (agent as MaxAgent).getError()
        // A null error or code 204 becomes BidError(204, "No Fill"); any other error keeps its own
        // code and message.
        if (error == null || error.code == 204) { // Request no fill
            onFailure(BidError(204, "No Fill", null))
        } else {
            onFailure(BidError(error.code, error.message!!, null))
        }
    }

    override fun applyData(data: AdInfo) {
        super.applyData(data)
        dataList.add(data)
    }

    internal interface MaxAgent {
        fun setUnitData(data: AdInfo?)
        fun getAd(): MaxAd?
        fun getError(): MaxError?
    }

}
