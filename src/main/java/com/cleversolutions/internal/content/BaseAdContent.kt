/*
 * Holds the callback and manager shared by banner and fullscreen ad content, turns numeric event
 * codes into AdCallback calls and sends ad events to analytics. Subclasses report through
 * dispatchCallback, which reads the callback once and either posts to the main thread or calls it
 * in place. invokeCallback maps codes to callback methods and catches any exception a callback
 * throws. The open hooks do nothing here, and subclasses set finished to stop further handling.
 */
package com.cleversolutions.internal.content

import android.os.Bundle
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.basement.Analytics
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.mediation.AdManager
import com.cleversolutions.internal.mediation.MediationManager
import kotlin.math.roundToLong

internal abstract class BaseAdContent(
    val controller: AdManager,
    var callback: AdCallback?
) {
    protected var finished = false

    open fun onAgentClosed(byAgent: BaseMediationAd) {}

    /**
     * The callback is captured before any thread hop, so clearing this.callback afterwards does
     * not cancel an event already posted to the main thread.
     */
    protected fun dispatchCallback(event: Int, arg: Any) {
        val callback = this.callback ?: return
        if (MobileAds.settings.isMainThreadOnly()) {
            ThreadDispatcher.runOnMain {
                invokeCallback(callback, event, arg)
            }
        } else invokeCallback(callback, event, arg)
    }

    /**
     * Codes: 0 clicked, 1 complete, 2 closed, 3 show failed with a String arg, 5 shown with an
     * AdNetwork arg. Codes 4 and 6 chain two calls, each with its own catch, so a throwing
     * onShowFailed or onComplete still lets onClosed run. A wrong arg type fails the cast and is
     * only logged.
     */
    private fun invokeCallback(callback: AdCallback, event: Int, arg: Any?) {
        try {
            when (event) {
                5 -> callback.onShown(arg as AdNetwork)
                3 -> callback.onShowFailed(arg as String)
                1 -> callback.onComplete()
                2 -> callback.onClosed()
                0 -> callback.onClicked()
                4 -> {
                    // Show failed, then closed
                    invokeCallback(callback, 3, arg)
                    invokeCallback(callback, 2, arg)
                }
                6 -> {
                    // Completed, then closed
                    invokeCallback(callback, 1, arg)
                    invokeCallback(callback, 2, arg)
                }
                else -> {}
            }
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Callback: $event:${e.javaClass.name}", e)
        }
    }

    open fun onCompleted(byAgent: BaseMediationAd) {}

    open fun onShowError(
        byAgent: BaseMediationAd,
        errorMessage: String,
        delayToRetry: Long
    ) {
    }

    fun notifyShown(agent: BaseMediationAd) {
        agent.logInfo("Shown")
        // Discount 10% ad value on impression
        dispatchCallback(5, DiscountedAd(agent))
    }

    fun onClicked(byAgent: BaseMediationAd) {
        byAgent.logInfo("Click")
        sendAnalytics("Click", byAgent, false)
        dispatchCallback(0, "")
    }

    protected fun notifyTryShow(agent: BaseMediationAd) {
        sendAnalytics("TryShow", agent, true)
    }

    fun sendAnalytics(action: String, agent: BaseMediationAd, withData: Boolean) {
        // Nothing is sent without a manager, while demoAdMode is true, or when the network name
        // is empty.
        val manager = controller.getManager() ?: return
        if (MediationManager.demoAdMode == true) return
        val network = agent.networkName.takeIf { it.isNotEmpty() } ?: return
        // Analytics category is 4 for the LastPage network, 2 for banner agents and 1 for
        // everything else. Events are dropped unless the manager enables that category.
        val analyticsType = if (network == "LastPage") 4
        else if (agent.getAdType() == AdType.Banner) 2
        else 1
        if (!manager.isAnalyticsEnabled(analyticsType)) return
        val params = Bundle()
        params.putString("ad", controller.adType.name)
        params.putString("action", action)
        params.putString("adapter", agent.getPlacementId())
        // Price is sent as a long scaled by 1000: for example, price 1.2346 gives 1234.6, rounded
        // to 1235. Agents with priority 2 always report 0.
        if (withData) try {
            if (agent.priority == 2) {
                params.putLong("price", 0L)
            } else {
                val value = (agent.price * 1000.0).roundToLong()
                params.putLong("price", value)
            }
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Analytics cpm failed:${e.javaClass.name}", e)
        }
        val adsWaterfallName = manager.settings.waterfallName
        if (!adsWaterfallName.isNullOrEmpty()) {
            params.putString("waterfall", adsWaterfallName)
        }
        Analytics.sendEvent("PSV_AdEvent", params)
    }
}
