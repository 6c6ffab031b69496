/*
 * Runs bidding rounds for one ad type and turns the winning bid into loaded ad content.
 * startRequest posts a BidRequestTask to a worker thread; the task reports each agent back through
 * onBidSuccess or onBidFailed and finishes with onRequestDone, which sorts the list and hands the
 * top agent to the controller. sendWinNotice works out a clearing price and notifies the winner,
 * then loadContent binds content and starts the load timer, and onUnitLoaded or onUnitFailed ends
 * that load. The controller is held weakly, so the callbacks and loadContent return without acting
 * once it is gone.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.mediation.AdManager
import com.cleversolutions.internal.mediation.MediationHost
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.UnitCallback
import com.cleversolutions.internal.mediation.UnitTimer
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The instance is its own removal predicate (invoke), sort comparator (compare) and content
 * callback. bidItems is filtered and sorted in place, so the caller's list sees the same changes.
 */
internal class BidRequestManager(val adType: AdType, val bidItems: MutableList<BidAgent>, private val weakController: WeakReference<AdManager>) : (BidAgent) -> Boolean, UnitCallback, MediationHost, Comparator<BidAgent> {

    /**
     * At most one request is tracked; startRequest only creates a new one while this is null, and
     * onRequestDone ignores any other task.
     */
    private var task: BidRequestTask? = null
    /**
     * Active from the start of a content load until it loads, fails or throws; while active,
     * isRequestAllowed refuses new requests.
     */
    private val loadTracker = UnitTimer()
    val controller: AdManager?
        get() = weakController.get()
    override val context: Context?
        get() = controller?.contextRef?.get()

    /**
     * The listener is cleared first so this content sends no further callbacks. Every other ready
     * agent then gets a loss notice with reason 102, using the loaded unit's cpm as the clearing
     * price.
     */
    override fun onUnitLoaded(adContent: BaseMediationAd) {
        loadTracker.cancel()
        adContent.listener = null
        val controller = controller ?: return

        val stoppedUnit = findUnit(adContent)
        if (stoppedUnit != null) sendLossNotice(stoppedUnit, stoppedUnit.cpm, 102)

        controller.onAdLoaded()
    }

    override fun onUnitFailed(adContent: BaseMediationAd) {
        loadTracker.cancel()
        adContent.listener = null
        val controller = controller ?: return

        val loadingUnit = findUnit(adContent)
        if (loadingUnit != null) {
            // In state 4 the content is disposed and unbound, so the next loadContent creates a
            // new one; any other state keeps the content and applies calmDown instead.
            if (adContent.state == 4) {
                adContent.disposeAndNotify()
                loadingUnit.agent = null
            } else {
                loadingUnit.calmDown(360000L, 3)
            }
            controller.sendAgent(loadingUnit)
        }

        // Re-sorting before resolveWinner lets the controller see the failed agent in its new
        // position.
        bidItems.sortWith(this)
        controller.resolveWinner()
    }

    /**
     * Read once when the instance is built; it is 0.0 if the controller is already gone and is not
     * refreshed later.
     */
    val floorPrice = controller?.maxPrice ?: 0.0

    override fun addUnit(adContent: BaseMediationAd) {
    }

    // Removes cross mediation units from the bid list
    override fun invoke(unit: BidAgent): Boolean {
        // Every CrossMediationUnit returns true and so is removed by removeAll. The return inside
        // forEach exits invoke itself, so only the first "MAX" agent gets the data.
        if (unit is CrossMediationUnit) {
            if (unit.mediation == "max") {
                // Check enabled by MAX
                bidItems.forEach {
                    if (it.network == "MAX") {
                        logEvent("Cross mediation enabled by: MAX", unit.network, false)
                        it.applyData(unit.data)
                        return true
                    }
                }
            }
            logWarning("Cross mediation enable failed to: " + unit.mediation, unit.network)
            return true
        }
        return false
    }

    fun onBidSuccess(item: BidAgent) {
        detachUnit(item)
        if (MediationManager.debugMode) {
            var str = ("Bid success: " + item.cpm + " [" + item.getElapsedTime() + " millis]")
            if (item.networkName != item.network) {
                str += " from " + item.networkName
            }
            logEvent(str, item.network, false)
        }
        // No-op if no task is running.
        task?.requestUnit(item)
    }

    fun onBidFailed(item: BidAgent, error: BidError) {
        if (MediationManager.debugMode) {
            logEvent("Bid failed: " + error.message + " Code:" + error.code + " [" + item.getElapsedTime() + " millis]", item.network, true)
            error.json?.let {
                if (it.length() != 0) {
                    logEvent(it.toString(), item.network, true)
                }
            }
        }
        detachUnit(item)
        task?.cancelUnitRequest(item)
    }

    fun onRequestDone(requestTask: BidRequestTask) {
        val controller = controller ?: return
        // A finished task that is no longer the current one is only logged, so it cannot overwrite
        // a newer round.
        if (requestTask == task) {
            task = null
            if (requestTask.isBidFilled()) {
                bidItems.sortWith(this)
                // After sorting, index 0 is the best candidate by compareUnits.
                controller.sendAgent(bidItems[0])
            }
            controller.resolveWinner()
        } else log("Bidding request done Task mismatch")
    }

    fun sendWinNotice(winItem: BidAgent, lossPrice: Double) {
        var lossPrice = lossPrice
        bidItems.forEach {
            // The clearing price rises to the highest cpm strictly below the winner's. Example:
            // winner 2.0, others 1.5 and 3.0, lossPrice 1.0 gives 1.5.
            if (it != winItem && lossPrice < it.cpm && it.cpm < winItem.cpm) {
                lossPrice = it.cpm
            }
        }
        // If no usable price was found, 80% of the winner's bid is used: a 2.0 bid clears at 1.6.
        if (lossPrice < 0.0001) lossPrice = winItem.cpm * 0.8
        logEvent("Send Win notice, clearing price: " + lossPrice, winItem.network, true)
        winItem.requestBid(lossPrice, object : BidListener {

            override fun onFailure(error: BidError) {
                logWarning("Bidding Win notice failed: " + error.message + " Code: " + error.code, winItem.network)
                error.json?.let {
                    logEvent("Content: $it", winItem.network, false)
                }
                // Content loads whether the win notice fails or succeeds.
                loadContent(winItem)
            }

            override fun onResponse(response: JSONObject) {
                logEvent("Bidding Win notice complete ", winItem.network, true)
                loadContent(winItem)
            }

        })
    }

    fun sendLossNotices(clearingPrice: Double) {
        sendLossNotice(null, clearingPrice, 103)
    }

    private fun sendLossNotice(excepted: BidAgent?, clearingPrice: Double, reason: Int) {
        bidItems.forEach {
            try {
                // excepted is null for sendLossNotices, so every ready agent is notified. Each
                // agent is wrapped separately so one throwing agent does not stop the rest.
                if (it != excepted && it.isReady()) {
                    logEvent("Send Loss notice, clearing price: " + clearingPrice, it.network, true)
                    it.notifyLoss(reason, clearingPrice)
                }
            } catch (e: Throwable) {
                logWarning("Send Loss notice failed: $e", it.network)
            }
        }
    }

    fun findUnit(agent: BaseMediationAd): BidAgent? {
        return bidItems.find { it.agent == agent }
    }

    fun detachUnit(unit: BidAgent) {
        controller?.sendAgent(unit)
    }

    override fun log(value: String) {
        Log.w("CAS", formatLog(value, null))
    }

    override fun log(message: String, verbose: Boolean) {
        logEvent(message, null, verbose)
    }

    fun logWarning(value: String, where: String) {
        Log.w("CAS", formatLog(value, where))
    }

    fun logEvent(value: String, where: String?, verbose: Boolean) {
        // In debug mode, verbose text goes only to Log.v, and other text goes to Log.d and the
        // listener. Outside debug mode only non-verbose text reaches the listener.
        if (MediationManager.debugMode) {
            val text = formatLog(value, where)
            if (verbose) {
                Log.v("CAS", text)
                return
            }
            Log.d("CAS", text)
            MediationManager.listener?.onLog(text)
        } else if (!verbose) MediationManager.listener?.onLog(formatLog(value, where))
    }

    private fun formatLog(value: String, where: String?): String {
        val controller = controller
        val builder = StringBuilder()
        // Produces "<adTypeName> Bidding | [where] value", or "Detached" in place of the type name
        // once the controller is gone.
        builder.append(controller?.adTypeName ?: "Detached").append(" Bidding ")
        if (where.isNullOrEmpty()) builder.append("| ").append(value)
        else builder.append("| [").append(where).append("] ").append(value)
        return builder.toString()
    }

    fun startRequest() {
        if (isRequestAllowed()) {
            log("Begin request", false)
            task = BidRequestTask(this)
        }
        // When a task already exists, that same task is posted to the worker again. When a load is
        // active and no task exists, nothing is posted.
        task?.let { ThreadDispatcher.postOnWorker(it) }
    }

    fun isRequestAllowed(): Boolean {
        return task == null && !loadTracker.isActive()
    }

    fun findReady(): BidAgent? {
        return bidItems.find { it.isReady() }
    }

    fun getReady(): BidAgent? {
        val isNetworkConnected = ThreadDispatcher.isReady()
        // An agent qualifies only if it is ready and its bound content is ready to show. Without a
        // network connection, its content must also allow caching.
        return bidItems.find {
            if (it.isReady()) {
                val content = it.agent
                if (content == null || !content.isReadyToShow()) return@find false
                if (!isNetworkConnected && !content.shouldCache()) {
                    content.logInfo("Ready but show are not allowed without network connection")
                    return@find false
                }
                return@find true
            }
            return@find false
        }
    }

    private fun loadContent(item: BidAgent) {
        val controller = controller ?: return log("Load ad content called but manager detached")

        try {
            // Reuse the bound content or create a new one
            var content = item.agent
            if (content == null) {
                content = item.createAgent()
            }
            // Binding happens before the listener is set, so the content belongs to this agent
            // before any callback can arrive.
            item.bindAgent(content, this)

            // Assign listener and check loading state
            content.listener = this
            when {
                // State 2 means a load is already running, so the timer is not restarted.
                content.state == 2 -> logEvent("Ad content in loading state", item.network, true)
                content.isReadyToShow() -> {
                    logEvent("Ad content already loaded", item.network, true)
                    // Treated as a finished load, which ends with the controller's onAdLoaded.
                    onUnitLoaded(content)
                }
                else -> {
                    logEvent("Begin load Ad content", item.network, true)
                    loadTracker.schedule(content, 5L)
                }
            }
        } catch (e: Throwable) {
            // On any exception the timer is cancelled and the agent is cooled down, re-sorted and
            // handed back. The controller then picks another winner.
            logWarning("Load content failed: $e", item.network)
            loadTracker.cancel()
            item.calmDown(360000L, 3)
            bidItems.sortWith(this)
            controller.sendAgent(item)
            controller.resolveWinner()
        }
    }

    fun resetUnit(source: BidAgent) {
        val adContent = source.agent
        if (adContent != null) {
            // Bound content is rebound to this manager before reset and then dropped.
            source.bindAgent(adContent, this)
        }
        source.reset()
        source.agent = null
    }

    fun compareUnits(a: BidAgent, b: BidAgent): Int {
        // Agents in state 0 that are ready come first, whatever their price. After that, prices
        // are in descending order. Example: ready at 1.0 sorts before not-ready at 5.0, and ready
        // at 3.0 sorts before ready at 2.0.
        val aIsBidReady = a.state == 0 && a.isReady()
        val bIsBidReady = b.state == 0 && b.isReady()
        if (aIsBidReady != bIsBidReady) {
            return if (aIsBidReady) -1 else 1
        }
        return b.getPrice().compareTo(a.getPrice())
    }

    override fun compare(a: BidAgent, b: BidAgent): Int {
        return compareUnits(a, b) // Order Bigger first
    }

    init {
        // This runs after the property initializers above, so cross mediation units are removed
        // and the list is ordered before any request starts.
        bidItems.removeAll(this)
        bidItems.sortWith(this)
    }
}
