/*
 * Drives one interstitial or rewarded show from start to close or failure, and keeps process-wide
 * state about the ad on screen. onShowStart registers this content as the static instance and as
 * the agent's content listener, then asks the agent to show. The agent reports back through
 * onCompleted, onAgentClosed or onShowError. Each of these acts only while this content is still
 * the registered instance and not finished, so late or duplicate agent events are ignored.
 */
package com.cleversolutions.internal.content

import android.app.Activity
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.internal.AdsInternal
import com.cleversolutions.internal.Diagnostics
import com.cleversolutions.internal.mediation.AdManager
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.lastpagead.LastPageAd

internal class FullscreenContent(
    controller: AdManager,
    callback: AdCallback?
) : BaseAdContent(controller, callback) {

    private var rewardGranted = false
    private var currentAgent: BaseMediationAd? = null
    override fun onAgentClosed(byAgent: BaseMediationAd) {
        // Clearing instance before dispatching makes isAdShowing false before the final callback
        // is issued.
        if (finished || this != instance) return
        finished = true
        instance = null
        currentAgent = null
        byAgent.contentListener = null
        byAgent.logInfo("Closed")
        sendAnalytics("Closed", byAgent, false)
        var nextEvent = 2
        // An interstitial stamps requestCounter with the current time and reports Complete then
        // Closed (event 6) on its first close. Other types reset Diagnostics and report Closed
        // only; Rewarded completion comes from onCompleted.
        if (controller.adType == AdType.Interstitial) {
            MediationManager.requestCounter.set(System.currentTimeMillis())
            if (rewardGranted) nextEvent = 2
            else {
                rewardGranted = true
                nextEvent = 6
            }
        } else Diagnostics.clearState()
        runResumeActions()
        controller.loadOrFail()
        dispatchCallback(nextEvent, "")
    }

    override fun onCompleted(byAgent: BaseMediationAd) {
        // The reward is granted at most once per content, and only for Rewarded ads.
        if (finished || rewardGranted || this != instance || controller.adType != AdType.Rewarded) return
        rewardGranted = true
        byAgent.logInfo("Completed")
        dispatchCallback(1, "")
    }

    override fun onShowError(
        byAgent: BaseMediationAd,
        errorMessage: String,
        delayToRetry: Long
    ) {
        if (finished || this != instance) return
        finished = true
        instance = null
        currentAgent = null
        byAgent.contentListener = null
        byAgent.logError("Show failed: $errorMessage")
        if (byAgent is LastPageAd) {
            // Last page ad fails without a retry
            notifyShowFailed(0)
            runResumeActions()
            return
        }
        if (errorMessage.isNotEmpty()) sendAnalytics("Fail:$errorMessage", byAgent, false)
        // For other agents the error is recorded and a retry is scheduled with delayToRetry. The
        // agent is then disposed and handed back to the controller before showing again with the
        // same callback.
        byAgent.setLastError(errorMessage)
        byAgent.scheduleRetry(delayToRetry, 3)
        byAgent.disposeSafely()
        controller.sendAgent(byAgent)
        val nextActivity = controller.contextRef.get() as? Activity
        // Try to show again through the controller
        controller.show(nextActivity, callback, false)
    }

    fun notifyShowFailed(code: Int) {
        finished = true
        dispatchCallback(3, AdsInternal.getMessage(code))
    }

    /**
     * Starts showing the interstitial or rewarded ad.
     * @param byAgent The ad agent to show
     */
    fun onShowStart(byAgent: BaseMediationAd) {
        try {
            val showedNetwork = byAgent.networkName
            if (showedNetwork.isNotEmpty()) {
                AdsInternal.preferences?.edit()
                    ?.putString("lastadsinfoshowmediation" + byAgent.getAdType().name, showedNetwork)
                    ?.apply()
            }
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Save last info of shown:${e.javaClass.name}", e)
        }
        try {
            // instance is set first so that an exception from any later step still passes the
            // instance check in onShowError, which then handles it with a 120000 ms retry delay.
            instance = this
            byAgent.logInfo("Try show")
            byAgent.contentListener = this
            currentAgent = byAgent
            notifyTryShow(byAgent)
            byAgent.showAd()
        } catch (e: Throwable) {
            Log.e("CAS", "Catch OnShow:${e.javaClass.name}", e)
            onShowError(
                byAgent,
                e.message ?: e.javaClass.name,
                120000L
            )
        }
    }


    companion object AdStateHelper {

        private var instance: FullscreenContent? = null

        /**
         * Shared by all instances. As a set, it runs the same Runnable only once even if it was
         * added twice; iteration order is unspecified, and the set is emptied after each run.
         */
        private val resumeActions = HashSet<Runnable>()

        val isAdShowing: Boolean
            get() = instance != null

        val currentPlacement: String?
            get() = instance?.currentAgent?.networkName

        fun runResumeActions() {
            if (resumeActions.isNotEmpty()) {
                for (action in resumeActions) {
                    try {
                        action.run()
                    } catch (e: Throwable) {
                        Log.e("CAS", "Catch Resume action after ad closes:${e.javaClass.name}", e)
                    }
                }
                resumeActions.clear()
            }
        }

        fun addResumeAction(action: Runnable) {
            resumeActions.add(action)
        }
    }
}
