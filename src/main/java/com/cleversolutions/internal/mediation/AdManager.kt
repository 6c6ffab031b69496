/*
 * Builds and runs one ad type's mediation: a bidding request and a waterfall request are set up
 * from remote settings, loads are started and retried, the two results are compared, and
 * fullscreen ads are shown. Loads start in loadAd, which starts both requests; resolveWinner then
 * compares their best offers and either sends a win notice or reports the load. A failed load
 * schedules a delayed retry through a weak reference. The owning AdManagerImpl, reached through a
 * weak reference, supplies the enabled flag, the load callbacks and the last-page content; the
 * private state field keeps repeat callbacks from firing.
 */
package com.cleversolutions.internal.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.basement.Cancelable
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.AdsInternal
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.AppState
import com.cleversolutions.internal.bidding.BidRequestManager
import com.cleversolutions.internal.content.FullscreenContent
import com.cleversolutions.lastpagead.LastPageAd
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * The constructor hands a weak reference to this object to both request objects before any
 * subclass constructor has run.
 */
@Suppress("LeakingThis")
internal open class AdManager(
        type: AdType,
        remoteData: AdsSettingsData,
        waterfallData: IntArray,
        adSize: AdSize?,
) {
    val adType: AdType = type

    open val adTypeName: String get() = adType.name

    /**
     * Holds no context until show is called with an activity; it is weak so it does not keep a
     * closed activity alive.
     */
    var contextRef: WeakReference<Context> = WeakReference(null)

    /**
     * Weak, so a dropped manager is not kept alive; while it is null or cleared, loads return
     * early and show reports a failure.
     */
    private var managerRef: WeakReference<AdManagerImpl>? = null

    /**
     * The highest known price of the loaded agents.
     * Updates immediately before making an ad request.
     */
    var maxPrice: Double = 0.0
        private set

    /**
     * At most one delayed retry exists; any new schedule, load or success cancels the previous one
     * first.
     */
    private var pendingTask: Cancelable? = null

    /**
     * 0 - Idle
     * 1 - Success Load
     * 2 - Failed Load
     * 3 - Not Ready
     * 4 - Pending Load
     */
    private var state = 0

    val biddingRequest: BidRequestManager
    val waterfallRequest: AdWaterfall

    init {
        val networks: Array<NetworkInfo?> = remoteData.providers

        // Banner-like types add the size to the log prefix, so each sized manager can be told
        // apart in the logs.
        val nameSuffix = if (adSize == null) adType.name else adType.name + adSize

        // Configure bidding
        val bidItems = ArrayList<BidAgent>()
        // Each network index is checked in turn: out-of-range indexes, null slots, networks
        // already bidding and missing or state-5 mediations are skipped. A null bid agent is also
        // skipped.
        if (remoteData.actual) {
            for (idx in waterfallData) {
                if (idx < networks.size) {
                    val network = networks[idx] ?: continue
                    if (bidItems.hasNetwork(network.getNetworkName())) continue
                    val mediation = MediationManager.getMediation(network.getNetworkName())
                    if (mediation == null || mediation.state == 5) continue
                    try {
                        val bidAgent = mediation.initBidding(adType.flag, network, adSize) ?: continue
                        bidItems.add(bidAgent)
                    } catch (ex: NotImplementedError) {
                        if (MediationManager.debugMode) {
                            Log.d("CAS", "$nameSuffix [${network.getNetworkName()}] Bidding not implemented")
                        }
                    } catch (ex: Throwable) {
                        Log.e("CAS", "$nameSuffix [${network.getNetworkName()}] $ex")
                    }
                }
            }
        }

        // Configure waterfall
        val filteredWaterfall = ArrayList<NetworkInfo>()
        var lastLevel = 0
        if (remoteData.actual) {
            // Networks that already joined bidding are left out, so one network is never requested
            // by both paths. An exception on one entry is logged and only that entry is dropped.
            for (i in waterfallData.indices) {
                try {
                    if (waterfallData[i] > networks.lastIndex) continue

                    val network = networks[waterfallData[i]] ?: continue
                    if (bidItems.hasNetwork(network.getNetworkName())) continue

                    val mediation = MediationManager.getMediation(network.getNetworkName()) ?: continue
                    // A mediation in state 1 is validated first; that check can move it to state
                    // 5, which the next line then skips.
                    if (mediation.state == 1) {
                        mediation.validateBeforeInit()
                    }
                    if (mediation.state == 5) continue

                    // Keeps the highest level among the accepted networks; the waterfall receives
                    // it as lastLevel.
                    if (network.level > lastLevel) {
                        lastLevel = network.level
                    }
                    filteredWaterfall.add(network)
                } catch (ex: Throwable) {
                    Log.e("CAS", "Catch $nameSuffix:${ex.javaClass.name}", ex)
                }
            }
        }
        // Forces the level passed to the waterfall back to 0 when the waterfall list is short or
        // AdMob takes part in bidding.
        if (waterfallData.size < 8 || bidItems.hasNetwork("AdMob")) {
            lastLevel = 0
        }

        // Weak, so the request objects do not keep this manager alive.
        val ref = WeakReference(this)
        biddingRequest = BidRequestManager(adType, bidItems, ref)
        waterfallRequest = AdWaterfall(adType, filteredWaterfall, lastLevel, ref)

        // Neither path has a network; the manager still exists, but loadAd will treat it as not
        // yet initialized.
        if (biddingRequest.bidItems.size == 0 && filteredWaterfall.size == 0) {
            if (MediationManager.debugMode) {
                Log.d("CAS", "$nameSuffix Prepare plug")
            }
        } else {
            val msg = "$nameSuffix Init Bidding[${biddingRequest.bidItems.size}]" +
                    " and Waterfall[${filteredWaterfall.size}] networks"
            if (MediationManager.debugMode) {
                Log.d("CAS", msg)
            }
        }
    }

    fun setManagerRef(manager: WeakReference<AdManagerImpl>?) {
        this.managerRef = manager
    }

    fun getManager(): AdManagerImpl? = managerRef?.get()

    private val isInterstitialCooldown: Boolean
        get() {
            if (adType == AdType.Interstitial) {
                val cooldown = MobileAds.settings.interstitialCooldown
                if (cooldown > 0) {
                    // requestCounter is read as a millisecond timestamp; with a cooldown of 30
                    // seconds, showing stays blocked until 30000 ms after that time.
                    val showTime = cooldown.toLong() * 1000L + MediationManager.requestCounter.get()
                    if (showTime > System.currentTimeMillis()) {
                        return true
                    }
                }
            }
            return false
        }

    fun resetState() {
        // A pending load (state 4) is kept so that a later loadAd can still report it.
        if (state != 4) state = 0
    }

    fun sendAgent(agent: AdNetwork) {
        getManager()?.notifyStatus(agent)
    }

    open fun tryLoad() {
        if (AdsInternal.isAllowed(MobileAds.settings)) {
            loadAd()
        }
    }

    fun updateMaxPrice(price: Double, isBidding: Boolean) {
        // Only raises the value; resolveWinner and loadAd are where it is reset.
        if (maxPrice < price) maxPrice = price
    }

    private fun notifyLoaded() {
        // Callbacks hear of a success only once, until the state changes again.
        if (state != 1) {
            state = 1
            val manager = getManager() ?: return
            forEachLoadCallback(manager) { it.onAdLoaded(adType) }
        }
    }

    open fun notifyFailed(reason: Int) {
        val manager = getManager() ?: return
        // When last-page content exists the load counts as a success, because show can fall back
        // to that content.
        if (manager.lastPageAdContent == null) {
            // Only an idle state reports the failure, so repeat failures do not repeat the
            // callback until resetState or loadAd moves the state back to 0.
            if (state == 0) {
                state = 2
                val message = AdsInternal.getMessage(reason)
                forEachLoadCallback(manager) { it.onAdFailedToLoad(adType, message) }
            }
        } else {
            notifyLoaded()
        }
        // A retry is scheduled after loadTimeout, but only when ads are allowed and there is
        // something to request; it replaces any earlier pending retry.
        if (AdsInternal.isAllowed(MobileAds.settings)
                && (waterfallRequest.getAgents().isNotEmpty()
                        || biddingRequest.bidItems.isNotEmpty())) {
            val ref = WeakReference(this)
            pendingTask?.cancel()
            pendingTask = ThreadDispatcher.scheduleOnWorker(AdsInternal.loadTimeout) {
                retryLoad(ref)
            }
        }
    }

    fun loadAd() {
        // A direct load supersedes any scheduled retry.
        pendingTask?.cancel()
        pendingTask = null
        val manager = getManager() ?: return
        if (!manager.isEnabled(adType)) {
            logWarning("Request was rejected due to a disabled manager.")
            // A manager that stays disabled reports the failure once, not on every call.
            if (state != 2) {
                state = 2
                val message = AdsInternal.getMessage(1002)
                forEachLoadCallback(manager) { it.onAdFailedToLoad(adType, message) }
            }
            return
        }
        // With no networks at all, test mode fails at once. Otherwise the first call only marks
        // the load as pending (state 4). A second call while pending resets the state to 0 so
        // notifyFailed reports, and then the state returns to 4.
        if (waterfallRequest.getNetData().isEmpty() && biddingRequest.bidItems.isEmpty()) {
            if (manager.isTestMode) {
                notifyFailed(3)
            } else {
                if (state == 4) {
                    state = 0
                    notifyFailed(3)
                } else {
                    logInfo("The request is pending until the initialization is complete.")
                }
                state = 4
            }
            return
        }

        // Before a new round, maxPrice is set to the price of an already-loaded waterfall agent,
        // or 0 if none is ready, so requests start from the fill already held.
        if (waterfallRequest.isExhausted()) {
            val nextItem = waterfallRequest.findReadyAgent()
            maxPrice = nextItem?.price ?: 0.0
        }

        biddingRequest.startRequest()
        waterfallRequest.startRequest()
    }

    fun loadOrFail() {
        val errorMsg = AdsInternal.getMessage(1001)
        if (!AdsInternal.isAllowed(MobileAds.settings)) {
            state = 3
            val manager = getManager()
            if (manager != null) {
                forEachLoadCallback(manager) { it.onAdFailedToLoad(adType, errorMsg) }
            }
        } else {
            resetState()
            loadAd()
        }
    }

    open fun syncFromManager(manager: AdManager) {
        // Loads when the other manager has a pending load, even if ads are not otherwise allowed,
        // and also whenever ads are allowed.
        if (manager.state != 4 && !AdsInternal.isAllowed(MobileAds.settings)) return
        loadAd()
    }

    fun resolveWinner() {
        // Both requests must be finished before a winner is picked; each unfinished side logs and
        // returns, and a later call decides.
        if (!biddingRequest.isRequestAllowed()) {
            logInfo("Wait of Bidding request")
            return
        }
        if (!waterfallRequest.isExhausted()) {
            logInfo("Wait of Waterfall request")
            return
        }
        // Cleared because the round is over; prices only count again for the next request.
        maxPrice = 0.0
        val currentBid = biddingRequest.findReady()
        val currentAgent = waterfallRequest.findReadyAgent()
        if (currentBid != null) {
            val bPrice = currentBid.price
            if (currentAgent != null) {
                val aPrice = currentAgent.price
                // A bid wins only with a positive price strictly above the waterfall price. The
                // agreed price lies 10% of the gap above the waterfall price: bid 2.0 against 1.0
                // gives 1.0 + 1.0 × 0.1 = 1.1.
                if (bPrice > 0.0 && aPrice < bPrice) {
                    logInfo("Bidding wins with price %.4f, Waterfall %.4f".format(bPrice, aPrice))
                    val agreement = aPrice + (bPrice - aPrice) * 0.1
                    biddingRequest.sendWinNotice(currentBid, agreement)
                    return
                }
            } else {
                logInfo("Bidding wins with price %.4f".format(bPrice))
                // With no waterfall fill, the agreed price comes from the waterfall's next eCPM
                // below the bid.
                val agreement = waterfallRequest.nextEcpmBelow(bPrice)
                biddingRequest.sendWinNotice(currentBid, agreement)
                return
            }
        }
        // Reached when the bid lost, had no positive price, or was absent.
        if (currentAgent != null) {
            val aPrice = currentAgent.price
            if (currentBid != null) {
                logInfo("Waterfall wins with price %.4f, Bidding %.4f".format(aPrice, currentBid.price))
            } else {
                logInfo("Waterfall wins with price %.4f".format(aPrice))
            }
            biddingRequest.sendLossNotices(aPrice)
            // onAdLoaded() cancels the pending retry and reports the load as successful.
            onAdLoaded()
            return
        }

        logInfo("Bidding and Waterfall No Fill")
        // On no fill, the highest error code among the waterfall agents is reported; with no
        // agents the code 3 is used.
        var maxReason = -1
        for (agent in waterfallRequest.getAgents()) {
            if (agent != null && maxReason < agent.getErrorCode()) {
                maxReason = agent.getErrorCode()
            }
        }
        if (maxReason < 0) notifyFailed(3)
        else notifyFailed(maxReason)
    }

    /** A load succeeded: the pending retry is cancelled and the load callbacks hear it. */
    open fun onAdLoaded() {
        pendingTask?.cancel()
        pendingTask = null
        notifyLoaded()
    }

    private fun reportShowSkipped(reason: String) {
        if (getManager()?.isAnalyticsEnabled(16) == true) {
            AdsInternal.logEvent(adType.name, "ShowSkipped", reason)
        }
    }

    fun logWarning(message: String) {
        Log.w("CAS", "$adTypeName $message")
    }

    fun logInfo(message: String) {
        val msg = "$adTypeName $message"
        if (MediationManager.debugMode) Log.d("CAS", msg)
    }

    /**
     * @return Returns the next agent based on the highest price.
     * Depending on [consume] the waterfall agent can be removed from collection.
     */
    fun pickAd(consume: Boolean): BaseMediationAd? {
        val agentAd = waterfallRequest.findReadyAgent()
        val bidItem = biddingRequest.getReady()
        // The bid is taken only if its price is strictly higher, so the waterfall agent wins a
        // tie; the bid unit is reset whatever consume says.
        if (bidItem != null && (agentAd == null || agentAd.price < bidItem.price)) {
            val bid = bidItem.agent
            if (bid != null) {

                biddingRequest.resetUnit(bidItem)
                return bid
            }
        }
        if (agentAd != null) {
            if (consume) {
                // Only the waterfall agent is handed to retryAgent, and only when consume is set;
                // show calls with false.
                waterfallRequest.retryAgent(agentAd)
            }
            return agentAd
        }
        return null
    }

    fun canShow(allowNoFill: Boolean, allowCooldown: Boolean): Boolean {
        val manager = getManager()
        if (manager == null || !manager.isEnabled(adType)) {
            return false
        }

        // A manager in state 3 can show only when ads are allowed again, and only if the caller
        // passes allowNoFill.
        if (allowNoFill && state == 3) {
            if (!AdsInternal.isAllowed(MobileAds.settings)) {
                return false
            }
        }

        if (manager.lastPageAdContent == null
                && waterfallRequest.findReadyAgent() == null
                && biddingRequest.getReady() == null) {
            // With nothing ready, Rewarded may use a ready Interstitial; that check allows the
            // no-fill state and ignores the cooldown.
            return if (adType == AdType.Rewarded) {
                MobileAds.settings.isInterstitialFallback
                        && manager.getControllerByType(AdType.Interstitial)
                        ?.canShow(true, false) == true
            } else false
        }

        // The cooldown applies only when content is ready and the caller passes allowCooldown.
        if (allowCooldown && isInterstitialCooldown) {
            return false
        }
        return true
    }

    fun show(showFrom: Activity?, callback: AdCallback?, allowCooldown: Boolean) {
        if (showFrom != null) {
            // Stored before the checks, so even a failed show updates contextRef.
            contextRef = WeakReference(showFrom)
        }
        val content = FullscreenContent(this, callback)
        val manager = getManager()
        if (manager == null || !manager.isEnabled(adType)) {
            content.notifyShowFailed(1002)
            return
        }

        if (allowCooldown && isInterstitialCooldown) {
            content.notifyShowFailed(2001)
            return
        }

        // Only one fullscreen ad may show at a time; the skip is logged with the placement that is
        // showing.
        if (FullscreenContent.isAdShowing) {
            content.notifyShowFailed(2002)
            reportShowSkipped("Displayed:${FullscreenContent.currentPlacement}")
            return
        }

        if (AppState.isPaused()) {
            content.notifyShowFailed(2003)
            reportShowSkipped("AppPaused")
            return
        }

        val agentAd = pickAd(false)
        if (agentAd != null) {
            content.onShowStart(agentAd)
            return
        }

        // The Interstitial fallback is shown without the cooldown check and handles the callback
        // itself.
        if (adType == AdType.Rewarded
                && MobileAds.settings.isInterstitialFallback
                && manager.isEnabled(AdType.Interstitial)) {
            val fallback = manager.getControllerByType(AdType.Interstitial)
            if (fallback != null) {
                fallback.show(showFrom, callback, false)
                return
            }
        }

        val lastPageAdContent = manager.lastPageAdContent
        if (lastPageAdContent == null) {
            logInfo("Show Failed. Ad are not ready to show.")
            // Resume actions still run when nothing is shown, before the failure is reported.
            FullscreenContent.runResumeActions()

            val errorCode: Int
            // The error code depends on ThreadDispatcher.isReady(), and the skip is logged as
            // NoFill or NoNet.
            if (ThreadDispatcher.isReady()) {
                errorCode = 1001
                reportShowSkipped("NoFill")
            } else {
                errorCode = 2
                reportShowSkipped("NoNet")
            }
            content.notifyShowFailed(errorCode)
            return
        }

        // The last resort is the last-page content, which shows if no ad fill or fallback was
        // available.
        content.onShowStart(LastPageAd(lastPageAdContent, waterfallRequest))
    }

    private fun ArrayList<BidAgent>.hasNetwork(name: String): Boolean {
        // A request for "AppLovin" also matches a bid agent named "MAX"; the recursive call ends
        // because "MAX" itself has no alias.
        if (this.any { it.networkName == name }) return true
        if (name == "AppLovin") return hasNetwork("MAX")
        return false
    }

    // Calls each load callback of the manager; a failing callback does not stop the others.
    private inline fun forEachLoadCallback(manager: AdManagerImpl, action: (AdLoadCallback) -> Unit) {
        var node = manager.getLoadCallbacks().head
        while (node != null) {
            // The next node is read first, so a callback that removes itself from the list does
            // not break the walk.
            val next = node.next
            try {
                action(node.value)
            } catch (e: Throwable) {
                Log.e("CAS", "Catched SafeEvent", e)
            }
            node = next
        }
    }

    companion object {

        /**
         * The weak reference lets a discarded manager be collected; then the retry does nothing,
         * and otherwise tryLoad runs only while ads are allowed.
         */
        private fun retryLoad(ref: WeakReference<AdManager>) {
            ref.get()?.tryLoad()
        }

    }

}
