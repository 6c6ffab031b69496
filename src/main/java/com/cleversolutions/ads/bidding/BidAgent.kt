/*
 * Holds one bidding network's part in an auction: the current BidResponse, its token, lastPrice,
 * an expiry time and a weak link to the BidRequestManager. Subclasses load through loadAd and
 * prepareAd, and results come back through onResponse or onFailure. Success resets the retry
 * state, records cpm as lastPrice and tells the manager. Failure tells the manager, then calmDown
 * clears the bid and schedules a retry. After the auction, requestBid sends the win URL or
 * notifyLoss sends the loss URL on the IO thread. The won bid is loaded by an agent from
 * createAgent, bound with bindAgent, whose load result returns through UnitCallback.
 */
package com.cleversolutions.ads.bidding

import android.content.Context
import android.graphics.Point
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.ads.mediation.ViewMediationAd
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.AppState
import com.cleversolutions.internal.bidding.BidRequest
import com.cleversolutions.internal.bidding.BidRequestManager
import com.cleversolutions.internal.bidding.BidUtils
import com.cleversolutions.internal.mediation.BannerManager
import com.cleversolutions.internal.mediation.RetryState
import com.cleversolutions.internal.mediation.UnitCallback
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Class to host RTB network SDK which support BIDDING RTB
 */
abstract class BidAgent(
    val adType: Int,
    val data: AdInfo,
    private var testMode: Boolean
) : RetryState(), BidListener, AdNetwork, UnitCallback {

    // MARK: - Helper

    companion object BidAgentHelper {

        /**
         * These device and app helpers forward to BidUtils so subclasses can fill their bid
         * requests.
         */
        fun getAdvertisingId(): String {
            return BidUtils.advertisingId
        }

        fun getDeviceType(): Int {
            return BidUtils.deviceType
        }

        fun getAppName(): String {
            return BidUtils.appName
        }

        fun getAppVersion(): String {
            return BidUtils.appVersion
        }

        fun getDeviceBrand(): String {
            return BidUtils.deviceBrand
        }

        fun getDeviceModel(): String {
            return BidUtils.deviceModel
        }

        @Throws(JSONException::class)
        fun getLocationJson(): JSONObject {
            return BidUtils.buildLocationJson()
        }

        fun getNetworkOperatorName(): String {
            return BidUtils.networkOperatorName
        }

        fun getConnectionType(): Int {
            // Uses the app-wide AppState context, while getNetworkClass uses the context the
            // caller passes.
            return BidUtils.getConnectionType(AppState.context)
        }

        fun getAppCategories(): String {
            return BidUtils.appCategories
        }

        fun getBlockedAdCategories(): String {
            return BidUtils.blockedAdCategories
        }

        @Throws(JSONException::class)
        fun getTargetingJson(): JSONObject {
            return BidUtils.buildTargetingJson()
        }

        fun getUserIP(): String {
            return BidUtils.userIP
        }

        fun getNetworkClass(context: Context): Int {
            return BidUtils.getConnectionType(context)
        }

        /** Get display size in device resolution */
        fun getScreenSize(context: Context): Point {
            return BidUtils.getScreenSize(context)
        }

        fun getUserAgent(): String {
            return BidUtils.userAgent
        }

        fun getOsVersion(): String {
            return BidUtils.osVersion
        }

        fun getNetworkPrice(net: String, adType: Int): Double {
            return BidUtils.getNetworkEcpm(net, adType)
        }

        /** Get description of standard codes */
        fun getErrorDescription(code: Int): String {
            // Codes 1 to 10 map to fixed texts, for example 4 gives "Suspected Non-Human Traffic";
            // 0, negative or larger codes give "Unknown Error".
            return when (code) {
                1 -> "Technical Error"
                2 -> "Invalid Request"
                3 -> "Known Web Spider"
                4 -> "Suspected Non-Human Traffic"
                5 -> "Cloud, Data center, or Proxy IP"
                6 -> "Unsupported Device"
                7 -> "Blocked Publisher or Site"
                8 -> "Unmatched User"
                9 -> "Daily Reader Cap Met"
                10 -> "Daily Domain Cap Met"
                else -> "Unknown Error"
            }
        }
    }

    override fun getNetworkName(): String {
        return data.getNetworkName()
    }

    open fun getAdm(): String? {
        return bid?.adm
    }

    /**
     * Sends the win notification of the current bid
     * @param listener receives the response or the failure
     */
    open fun requestBid(floorPrice: Double, listener: BidListener) {
        // A BidResponse builds a win or loss URL only once, so a second requestBid, or one after
        // notifyLoss, reports "Bid is null" even while a bid is held.
        val url = bid?.notifyWin(floorPrice)
        if (url != null) {
            sendBidRequest(url, listener)
        } else {
            listener.onFailure(BidError("Bid is null"))
        }
    }

    /** Price of the current bid or zero without bid */
    val cpm: Double get() = bid?.price ?: 0.0

    override fun getPrice() = cpm

    /**
     * Sends the loss notification of the current bid and resets it
     * @param loseReason is set to the loss macros
     * @param auctionPrice is price of auction winner network
     */
    open fun notifyLoss(loseReason: Int, auctionPrice: Double) {
        // The loss URL is sent with no listener, and reset clears bid and token whether or not a
        // URL was built.
        val url = bid?.notifyLoss(loseReason, auctionPrice)
        if (url != null) sendBidRequest(url, null)
        reset()
    }

    open fun calmDown(delay: Long, state: Int) {
        // Zeroing lastPrice and clearing the bid take this network out of pricing until the
        // scheduled retry.
        lastPrice = 0.0
        reset()
        scheduleRetry(delay, state)
    }

    val network: String
        get() = data.getNetworkName()

    protected fun sendBidRequest(url: String, listener: BidListener?) {
        // An empty body and the caller's listener; postBidRequest below routes its result back to
        // this agent's onResponse and onFailure.
        ThreadDispatcher.postOnIo(BidRequest(url, "", null, null, listener))
    }

    protected fun postBidRequest(url: String, body: String) {
        ThreadDispatcher.postOnIo(BidRequest(url, body, null, null, this))
    }

    open fun onRequestSuccess() {
        // Calls RetryState's reset only, so the freshly parsed bid and token are kept; then
        // lastPrice takes the bid price, e.g. a 1.5 bid gives lastPrice 1.5.
        super.reset()
        this.lastPrice = cpm
        managerRef?.get()?.onBidSuccess(this)
    }

    override fun markFailed() {
        super.markFailed()
        // A retry timeout reaches the manager as an HTTP-style 408 error.
        managerRef?.get()?.onBidFailed(this, BidError(408, "Timeout", null))
    }

    /**
     * Empty hook that subclasses override to start their network request.
     */
    open fun prepareAd(context: Context, testMode: Int, adSettings: AdSettings) {

    }

    /**
     * Creates the mediation ad that loads the won bid.
     */
    abstract fun createAgent(): BaseMediationAd

    override fun onResponse(response: JSONObject) {
        // The default handler ignores the body; subclasses call parseBid first to store the bid.
        onRequestSuccess()
    }

    /**
     * Set Bid from JSON response
     */
    protected fun parseBid(response: JSONObject) {
        // An empty JSON object means no bid; otherwise the stored token is passed to the parser.
        bid = if (response.length() > 0) BidUtils.parseBidResponse(response, token) else null
    }

    override fun onFailure(error: BidError) {
        // A delay of -1 means no explicit delay, which allows the no-content rule in
        // reportFailure.
        reportFailure(error, -1L)
    }

    /**
     * Reports the failure to the manager and retries later.
     * A no content response retries after 10 seconds while the manager has a price.
     */
    fun reportFailure(error: BidError, delay: Long) {
        val manager = managerRef?.get()
        if (manager != null) {
            manager.onBidFailed(this, error)
            // Example: manager floor 0.8, error code 204, delay -1 gives calmDown(10000, 3). A
            // floor of 0, or an explicit delay such as 5000, falls through to calmDown(delay, 3).
            // With no manager, no failure is reported and it goes straight to calmDown.
            if (delay < 0L && error.code == 204 && manager.floorPrice > 0.0) {
                calmDown(10000L, 3)
                return
            }
        }
        calmDown(delay, 3)
    }

    protected fun reportError(message: String) {
        // A message-only error has code 0, so it never takes the 204 path.
        reportFailure(BidError(message), -1)
    }

    override fun onUnitFailed(agent: BaseMediationAd) {
        // Detaching the listener stops further callbacks from the failed agent.
        agent.listener = null
    }

    override fun onUnitLoaded(agent: BaseMediationAd) {
        agent.listener = null
        // Only the currently bound agent counts; an older agent that loads after a rebind is
        // detached and ignored.
        if (this.agent == agent) {
            onRequestSuccess()
        }
    }

    internal fun bindAgent(agent: BaseMediationAd, manager: BidRequestManager) {
        // The agent is priced at the current cpm and takes the manager's ad type and this agent's
        // priority; banner agents also get the BannerManager's ad size.
        agent.setup(manager.adType, manager, cpm, data)
        agent.setPriority(priority)
        val controller = manager.controller
        if (agent is ViewMediationAd && controller is BannerManager) {
            agent.setAdSize(controller.adSize)
            agent.hasSuitableSize()
        }
        // Remembered so onUnitLoaded can tell the current agent from stale ones.
        this.agent = agent
    }

    protected fun bindAgent(agent: BaseMediationAd) {
        val manager = managerRef?.get()
        // Requires a manager set through setManager and still alive; otherwise the !! throws
        // NullPointerException.
        bindAgent(agent, manager!!)
    }

    protected fun attachAgent(agent: BaseMediationAd) {
        // Routes the agent's load result to this agent's UnitCallback methods.
        agent.listener = this
    }

    /** Check if the bid lifetime set by [startExpiry] has passed */
    protected fun isExpired(): Boolean {
        val expiresAt = expiresAt
        // expiresAt is 0 until startExpiry runs, so a bid without an expiry never counts as
        // expired.
        return expiresAt > 0L && expiresAt < System.currentTimeMillis()
    }

    /**
     * Empty hook for subclasses that take new AdInfo.
     */
    open fun applyData(data: AdInfo) {

    }

    /**
     * Is bid ready and agent not busy
     */
    open fun isReady() = bid != null && state == 0

    /**
     * Clears the current bid and token
     */
    override fun reset() {
        // Base retry state is reset first, then the bid and token are cleared.
        super.reset()
        bid = null
        token = ""
    }

    var bid: BidResponse? = null

    /**
     * Written only by onRequestSuccess, which sets the bid price, and by calmDown, which sets 0.
     */
    var lastPrice = 0.0
        private set

    /**
     * Passed to the response parser in parseBid and cleared by reset.
     */
    var token: String = ""

    /**
     * Weak, so this agent does not keep the manager alive; manager callbacks are skipped when it
     * is null or collected.
     */
    private var managerRef: WeakReference<BidRequestManager>? = null

    var agent: BaseMediationAd? = null

    /**
     * Epoch milliseconds; 0 means no expiry was started.
     */
    private var expiresAt: Long = 0

    /**
     * Subclasses cannot override this. The value is passed to each bound agent through
     * setPriority.
     */
    private var prio = 1

    /**
     * Defaults to 1 until setPriority changes it.
     */
    final override fun getPriority() = prio

    fun setPriority(value: Int) {
        prio = value
    }

    internal fun setManager(manager: WeakReference<BidRequestManager>?) {
        managerRef = manager
    }

    @Throws(JSONException::class)
    open fun loadAd(context: Context, testMode: Int, adSettings: AdSettings, floor: String) {
        prepareAd(context, testMode, adSettings)
    }

    /**
     * Marks the bid as expiring in five minutes
     */
    protected fun startExpiry() {
        // Example: a call at 1,000,000 ms sets expiresAt to 1,300,000 ms.
        expiresAt = System.currentTimeMillis() + 5 * 60 * 1000
    }

}
