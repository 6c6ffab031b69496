/*
 * Runs the mediation waterfall for one ad type. It keeps one agent per network entry, walks them
 * in order on a worker thread and requests agents one at a time. run() moves agentIndex past
 * entries below the current priority level. It creates agents lazily through each network adapter,
 * pauses while an adapter initializes and ends the pass at the controller's floor price. Agent
 * load and failure callbacks move the index and report to the controller. When a pass ends,
 * continueWaterfall lowers priority and starts again, or asks the controller to resolve a winner
 * once priority reaches zero.
 */
package com.cleversolutions.internal.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.AdLifecycle
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.ads.mediation.NetworkAdapter
import com.cleversolutions.ads.mediation.ViewMediationAd
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.FailedAgent
import java.lang.ref.WeakReference

/**
 * The controller is held weakly, and most entry points return early once it has been collected.
 * priority is mutable because each finished pass lowers it.
 */
internal class AdWaterfall(
    private val adType: AdType,
    private val networks: List<NetworkInfo>,
    private var priority: Int,
    private val controllerRef: WeakReference<AdManager>
) : AdLifecycle, UnitCallback, MediationHost, Runnable {

    /**
     * Slot i always belongs to networks[i]. Null means the agent was never created, or its
     * creation was put off by ActivityNotFoundException.
     */
    private val agents = arrayOfNulls<BaseMediationAd>(networks.size)
    /**
     * Keyed by network name, this holds the agent currently being requested for that network, so
     * two waterfall entries of the same network are never requested at the same time.
     */
    private val activeAgents = LinkedHashMap<String, BaseMediationAd>()
    private var agentIndex = agents.size // starts exhausted until startRequest resets it
    /**
     * Tracks the single agent whose request is in flight; callbacks cancel it only when they come
     * from that tracked agent.
     */
    private val requestLimiter = UnitTimer()

    fun getType(): AdType {
        return adType
    }

    fun getNetData(): List<NetworkInfo> {
        return networks
    }

    fun getController(): AdManager? {
        return controllerRef.get()
    }

    override val context: Context?
        get() = controllerRef.get()?.contextRef?.get()

    /**
     * Every unit goes to the controller, and units in state 7 or 8 also make the controller load
     * again.
     */
    override fun addUnit(unit: BaseMediationAd) {
        val controller = getController() ?: return
        controller.sendAgent(unit)
        if (unit.state == 7 || unit.state == 8)
            controller.loadAd()
    }

    override fun log(message: String) {
        Log.w("CAS", buildLogMessage(message))
    }

    /**
     * Verbose messages reach logcat only in debug mode; non-verbose messages always reach the
     * listener, and in debug mode they go to logcat too.
     */
    override fun log(message: String, verbose: Boolean) {
        if (MediationManager.debugMode) {
            val msg = buildLogMessage(message)
            if (verbose) {
                Log.v("CAS", msg)
            } else {
                Log.d("CAS", msg)
                MediationManager.listener?.onLog(msg)
            }
        } else if (!verbose) MediationManager.listener?.onLog(buildLogMessage(message))
    }

    /**
     * run() returned without advancing while it waited for initialization, so the walk resumes at
     * the same slot.
     */
    override fun onInitFinished(unit: NetworkAdapter) {
        run()
    }

    override fun onUnitLoaded(unit: BaseMediationAd) {
        removeProcessed(unit)
        // The timer is cancelled only for the tracked unit, so a late load from an earlier agent
        // does not cancel the current request.
        if (requestLimiter.isTracking(unit))
            requestLimiter.cancel()
        val controller = getController() ?: return
        // This raises the floor that run() checks before requesting later agents.
        controller.updateMaxPrice(unit.price, true)
        // Continuing is only valid while a pass is still running and has reached or passed this
        // agent's slot. Otherwise the controller's onAdLoaded runs.
        if (agentIndex < agents.size && agentIndex >= unit.getIndex()) {
            skipRemaining()
            continueWaterfall(controller)
        } else
            controller.onAdLoaded()
    }

    /**
     * Only the tracked agent's failure moves the walk on; failures from other agents only release
     * their activeAgents entry.
     */
    override fun onUnitFailed(unit: BaseMediationAd) {
        removeProcessed(unit)
        if (requestLimiter.isTracking(unit)) {
            requestLimiter.cancel()
            agentIndex++
            run()
        }
    }

    /**
     * Sets the index to the end so the run loop stops and isExhausted() returns true.
     */
    private fun skipRemaining() {
        this.agentIndex = agents.size
    }

    private fun logWaterfall() {
        if (MediationManager.debugMode) {
            val controller = getController() ?: return
            if (agents.isEmpty()) return
            val sbWaterfall = StringBuilder(controller.adTypeName + " Waterfall:")
            // One character per agent state
            for (agent in agents) {
                sbWaterfall.append(
                    if (agent == null) "."
                    else when (agent.state) {
                        0 -> {
                            if (agent.isReadyToShow()) '+' else '*'
                        }
                        1, 6 -> '_'
                        2 -> '~'
                        3 -> '-'
                        4 -> 'T'
                        7, 8 -> '>'
                        else -> '?'
                    }
                )
            }
            Log.v("CAS", sbWaterfall.toString())
        }
    }

    /**
     * The index is reset only after a pass is exhausted, so a call during an active pass just
     * reposts run() from the current slot.
     */
    fun startRequest() {
        if (isExhausted()) {
            agentIndex = 0 // Reset to restart requests
            log("Begin request with priority $priority", false)
        }
        ThreadDispatcher.postOnWorker(this)
    }

    fun getAgents(): Array<BaseMediationAd?> {
        return agents
    }

    fun isExhausted(): Boolean {
        return agentIndex >= agents.size
    }

    /**
     * priority goes down by one at the end of each pass, so retries go on while it is above zero.
     */
    fun canRetry(): Boolean {
        return priority > 0
    }

    /**
     * Returns the first price strictly below price, in waterfall order. Uncreated slots use the
     * configured eCPM, and state-3 agents are forced above price so they never match. Example:
     * price 2.0 with slots [3.0, uncreated configured at 1.5] returns 1.5; if nothing matches, it
     * returns -5.0.
     */
    fun nextEcpmBelow(price: Double): Double {
        for ((index, agent) in agents.withIndex()) {
            val eCPM: Double = if (agent == null) {
                getEcpm(networks[index])
            } else if (agent.state != 3) {
                agent.price
            } else {
                1.0 + price
            }
            if (eCPM < price) return eCPM
        }
        return -5.0
    }

    /**
     * When ThreadDispatcher.isReady() is false, only ready agents whose shouldCache() is true are
     * returned; other ready agents only log an error.
     */
    fun findReadyAgent(): BaseMediationAd? {
        val allowShowAgent = ThreadDispatcher.isReady()
        for (agent in agents) {
            if (agent != null && agent.isReadyToShow()) {
                if (allowShowAgent || agent.shouldCache()) {
                    return agent
                } else {
                    agent.logError("Ready but show are not allowed without network connection")
                }
            }
        }
        return null
    }

    override fun run() {
        val controller = getController() ?: return
        // A postponed run returns without touching agentIndex.
        if (!ThreadDispatcher.runWhenReady(this)) {
            log("Request was postponed.", true)
            return
        }
        while (agentIndex < agents.size) {
            val data = networks[agentIndex]
            // Example: at priority 2, entries of level 0 and 1 are skipped; after the pass lowers
            // priority to 1, only level 0 is skipped.
            if (data.level < priority) {
                // skipped by level
                agentIndex++
                continue
            }

            var agent = agents[agentIndex]
            if (agent == null) {
                val adapter = MediationManager.getMediation(data.getNetworkName())
                if (adapter != null) {
                    // State 0 creates the agent now. States 1 and 2 subscribe and return with
                    // agentIndex unchanged, so onInitFinished resumes at this slot. Any other
                    // state leaves agent null and the slot is passed over.
                    when (adapter.state) {
                        0 -> {
                            agent = createAgent(agentIndex, adapter, data)
                        }
                        1 -> {
                            adapter.subscribeOnInit(this)
                            adapter.initialize()
                            return // Waiting init
                        }
                        2 -> {
                            adapter.subscribeOnInit(this)
                            return // Waiting other thread for initialization
                        }
                        else -> {
                        }
                    }
                } else {
                    // Storing a FailedAgent in the slot means later passes skip the adapter
                    // lookup, and FailedAgents are never requested.
                    agent = FailedAgent(agentIndex, 5, "Adapter not found")
                    agent.setup(adType, this, -1.0, data)
                    agents[agentIndex] = agent
                    addUnit(agent)
                }
            }

            if (agent != null && agent !is FailedAgent) {
                // Stop at agents below the floor price
                val price = controller.maxPrice
                // One agent below a positive floor ends the whole pass, not only this slot.
                if (price > 0.0 && agent.price < price) {
                    log("Skipped with floor $price", true)
                    skipRemaining()
                    break
                }
                // Returning leaves agentIndex on this slot; the agent's load or failure callback
                // decides what happens next.
                if (requestAgent(agent)) return // Successful sent request
            }
            agentIndex++
        }
        // Waterfall exhausted
        continueWaterfall(controller)
    }

    private fun continueWaterfall(controller: AdManager) {
        logWaterfall()
        if (canRetry()) {
            // Decrease priority for try find other suitable agent
            priority--
            if (findReadyAgent() != null)
                controller.onAdLoaded()
            // begin new request with reduced priority
            startRequest()
        } else {
            // Is it an end, we can completely rejected
            controller.resolveWinner()
        }
    }

    /**
     * Returns true when the walk must stop at this slot and false when it should move to the next
     * one; a state-2 agent counts as already requested.
     */
    private fun requestAgent(agent: BaseMediationAd): Boolean {
        if (agent.state == 2) {
            return true
        }
        if (!agent.canRetry()) {
            // We has temporary fail for this agent
            return false
        }
        try {
            // An agent that still has a content listener is not reset.
            if (agent.contentListener != null) {
                // We can't reset agent successfully because active on showing
                // Return agent to manager for request later
                agent.setLastError("Agent still visible")
                addUnit(agent)
                return false
            }
            if (agent.isReadyToShow()) {
                agent.reset()
                return true
            }
            val name = networks[agent.getIndex()].getNetworkName()
            val other = activeAgents[name]
            if (other != null && other != agent) {
                agent.setLastError("Another is already processed")
                // Another agent with same network are in progress
                // Return agent to manager for request later
                addUnit(agent)
                return false
            }
            agent.setLastError(null)
            agent.logMessage("Begin request", true)
            activeAgents[name] = agent
            // onUnitLoaded and onUnitFailed cancel this timer only when the callback comes from
            // this agent.
            requestLimiter.schedule(agent, 5L)
            addUnit(agent)
            return true
        } catch (ex: Throwable) {
            val message = adType.name + "\t[" + agent.networkName + "] request error: "
            Log.e("CAS", "Catch " + message + ":" + ex.javaClass.name, ex)
            agent.setLastError(ex.toString())
            agent.scheduleRetry(120000, 3)
            agent.disposeSafely()
            removeProcessed(agent)
            addUnit(agent)
            return false
        }
    }

    private fun removeProcessed(agent: BaseMediationAd) {
        if (activeAgents.isNotEmpty()) {
            val name = networks[agent.getIndex()].getNetworkName()
            // The entry is removed only if it is this agent, so a stale callback cannot evict
            // another agent of the same network that is in flight.
            if (activeAgents[name] == agent)
                activeAgents.remove(name)
        }
    }

    /**
     * Builds a fresh agent for the same slot, which replaces whatever the slot held before.
     */
    fun retryAgent(agent: BaseMediationAd) {
        val index = agent.getIndex()

        if (index !in networks.indices) {
            log("Try Free agent with invalid index: $index")
            return
        }

        val data = networks[index]
        val adapter = MediationManager.getMediation(data.getNetworkName())
        if (adapter != null) {
            createAgent(index, adapter, data)
        } else
            log("Try Free agent but Network Adapter not found.")
    }

    private fun buildLogMessage(message: String): String {
        val type = getController()?.adTypeName ?: "Detached"
        return "$type Waterfall | $message"
    }

    private fun createAgent(
        index: Int,
        adapter: NetworkAdapter,
        net: NetworkInfo
    ): BaseMediationAd? {
        var agent: BaseMediationAd? = null
        try {
            val created: BaseMediationAd = when (this.adType) {
                AdType.Banner -> createBannerAgent(adapter, net)
                AdType.Interstitial -> adapter.initInterstitial(net)
                AdType.Rewarded -> adapter.initRewarded(net)
                else -> throw NotImplementedError()
            }
            created.setIndex(index)
            created.listener = this
            created.logMessage("Agent created", true)
            agent = created
        } catch (ex: ActivityNotFoundException) {
            log("${net.getNetworkName()} Init Agent delayed: $ex", false)
        } catch (ex: Throwable) {
            log("${net.getNetworkName()} Init agent failed: $ex", false)
            // Other creation errors store a FailedAgent with code 6, so the slot is not created
            // again on later passes.
            agent = FailedAgent(index, 6, ex.localizedMessage)
        }
        agents[index] = agent
        if (agent != null) {
            agent.setup(adType, this, getEcpm(net), net)
            addUnit(agent)
        }
        return agent
    }

    /**
     * The size-aware initBanner is tried first. If it throws, the call without a size is tried; if
     * that one throws NotImplementedError, the first exception is rethrown. The cast requires a
     * BannerManager controller, and createAgent turns a failed cast into a FailedAgent.
     */
    private fun createBannerAgent(
        adapter: NetworkAdapter,
        data: NetworkInfo
    ): ViewMediationAd {
        val bannerManager = getController()!! as BannerManager
        val agent = try {
            adapter.initBanner(data, bannerManager.adSize)
        } catch (ex: Throwable) {
            try {
                adapter.initBanner(data)
            } catch (e: NotImplementedError) {
                throw ex
            }
        }
        val adSize = bannerManager.adSize
        agent.setAdSize(adSize)
        agent.hasSuitableSize()
        return agent
    }

    /**
     * The eCPM arrays are indexed by the entry's position in settings.providers, not by its
     * waterfall slot. Example: a provider at position 2 with a two-element iEcpm gets -1.0, as
     * does any entry with no settings or an unsupported type.
     */
    private fun getEcpm(data: NetworkInfo): Double {
        val settings = getController()?.getManager()?.settings ?: return -1.0
        val eCPMSettings =
            when (getType()) {
                AdType.Banner -> settings.bEcpm
                AdType.Interstitial -> settings.iEcpm
                AdType.Rewarded -> settings.rEcpm
                else -> return -1.0
            }

        if (eCPMSettings.isEmpty()) return -1.0
        val index = settings.providers.indexOf(data)
        return if (index in eCPMSettings.indices) eCPMSettings[index].toDouble() else -1.0
    }
}
