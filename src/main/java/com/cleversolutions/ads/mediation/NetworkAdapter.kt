package com.cleversolutions.ads.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.AdsInternal
import com.cleversolutions.internal.AppState
import com.cleversolutions.internal.bidding.CrossMediationUnit
import com.cleversolutions.internal.mediation.AdapterResult
import com.cleversolutions.internal.mediation.MediationManager
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

/**
 * Base adapter of an ad network for mediation.
 * One instance of the adapter represents one ad network.
 *
 * @param net Name of this network.
 */
abstract class NetworkAdapter(val net: String) {

    private var appId = ""
    private var initListeners: MutableSet<WeakReference<AdLifecycle>>? = null

    // 0 initialized, 1 created, 2 initializing, 3 failed and waiting to restore, 4 timed out, 5 failed
    internal var state = 1
    /**
     * Indexed 0 banner, 1 interstitial, 2 rewarded, as printed in the begin-init log.
     */
    internal val adTypeECPM = FloatArray(3)
    internal var errorMessage: String? = null

    /**
     * Gets or Sets ID of this application for current Mediation network.
     */
    var appID: String
        get() = appId
        set(value) {
            appId = value
        }

    /**
     * Global Ad Settings
     */
    val settings
        get() = MobileAds.settings

    /**
     * Android Context Wrapper for safe work components without knowledge about internal state provided Android Activity.
     */
    val contextService: ContextSource
        get() = AppState

    /**
     * Current user ID.
     */
    val userID: String
        get() = MediationManager.mediationKey


    /**
     * Version of the installed network SDK.
     */
    @get:Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    abstract val versionAndVerify: String

    /**
     * Info about version current SDK or adapter.
     */
    open val adapterVersion: String get() = "2.7.3"

    /**
     * Required version of the installed SDK.
     */
    abstract val requiredVersion: String

    /**
     * An serious error that prevents initialization and use of the SDK
     */
    open fun getVerifyError(checkDependencies: Boolean): String {
        // checkDependencies is ignored by default. Subclasses may use it.
        return verifyError
    }

    /**
     * Empty means no error. Any non-empty text stops initialization with state 5.
     */
    open val verifyError: String get() = ""

    /**
     * Current activity state of the SDK
     */
    open val isActive: Boolean get() = true

    /**
     * SDK initialize mode.
     */
    open val isEarlyInit: Boolean get() = false

    /**
     * Starting initialize process to provided Application
     */
    abstract fun initMain()

    /**
     * Additional initialize if used multiProcess SDK.
     */
    open fun onInitSecondProcess(context: Context) = Unit

    /**
     * Returns `true` if the network has been initialized.
     */
    open val isInitialized: Boolean get() = state == 0

    internal fun initialize() {
        // Only a created adapter (state 1) starts initialization. Calls while initializing,
        // finished, failed or timed out do nothing, so a retry needs state 1 again, as set by
        // restoreInitialization.
        if (state != 1) return
        // isInitialized is open, so a subclass may report readiness while state is still 1. In
        // that case initMain is skipped and listeners are told at once.
        if (isInitialized) {
            state = 0
            notifyInitListeners()
            initListeners = null
        } else {
            startInitialization()
        }
    }

    internal fun validateBeforeInit(): Boolean {
        // A verifier that throws counts as failed, with the exception message used as the error.
        val verifyError = try {
            getVerifyError(false)
        } catch (e: Throwable) {
            e.localizedMessage ?: e.toString()
        }
        if (verifyError.isNotEmpty()) {
            Log.e("CAS", "Verification\t[" + net + "] failed: " + verifyError)
            // State 5 schedules no restore, unlike state 3.
            state = 5
            errorMessage = verifyError
            return false
        }
        return true
    }

    private fun startInitialization() {
        if (!validateBeforeInit()) {
            notifyInitListeners()
            initListeners = null
            return
        }
        state = 2
        // A network name in the shared lock set leaves this adapter in state 2 with no timeout
        // scheduled. unlockInitializeNetwork later restarts it only while it is still in state 2.
        if (net in MediationManager.networkNames) {
            val debugInfo = "Delayed init\t[" + net + "] cause Locked by another network"
            if (MediationManager.debugMode) {
                Log.d("CAS", debugInfo)
            }
            return
        }
        val debugInfoBeginInit =
            "Begin init\t[" + net + "] B[" + adTypeECPM[0] + "] I[" + adTypeECPM[1] + "] R[" + adTypeECPM[2] + "]"
        if (MediationManager.debugMode) {
            Log.d("CAS", debugInfoBeginInit)
        }
        MediationManager.listener?.run {
            onLog(debugInfoBeginInit)
        }
        try {
            initMain()
            // Completion reported through onInitialized is posted to the worker, so state is
            // normally still 2 here. The 15 s timeout is armed only when initMain did not change
            // the state itself.
            if (state == 2) {
                ThreadDispatcher.scheduleOnWorker(15_000, Runnable(::handleInitTimeout))
            }
        } catch (ex: ActivityNotFoundException) {
            val debugInfo = "Delayed init\t[" + net + "] cause Activity not found"
            if (MediationManager.debugMode) {
                Log.d("CAS", debugInfo)
            }
            val runnable = Runnable(::restartInitialization)
            if (ThreadDispatcher.runWhenReady(runnable)) {
                ThreadDispatcher.scheduleOnWorker(2_000, runnable)
            }
        } catch (ex: Throwable) {
            state = 5
            // A missing SDK class is recorded as "SDK Not Found" without logging the stack trace.
            // Other errors are logged with their type.
            if (ex is NoClassDefFoundError || ex is ClassNotFoundException) {
                errorMessage = "SDK Not Found"
            } else {
                Log.e("CAS", "Catch Initialization\t[" + net + "] failed::" + ex.javaClass.name, ex)
                errorMessage = ex.message
            }
            notifyInitListeners()
            initListeners = null
        }
    }

    private fun handleInitTimeout() {
        // A timeout that fires after the result arrived is ignored. A result arriving after the
        // timeout still goes through finishInitialization and overwrites state 4.
        if (state == 2) {
            onInitializeTimeout()
        }
    }

    private fun restartInitialization() {
        startInitialization()
    }

    private fun finishInitialization(success: Boolean, message: String) {
        if (success) {
            val logMessage =
                "Initialization\t[" + net + "] successes " + message
            if (MediationManager.debugMode) {
                Log.d("CAS", logMessage)
            }
            MediationManager.listener?.run {
                onLog(logMessage)
            }
            state = 0
            errorMessage = null
        } else {
            Log.e("CAS", "Initialization\t[" + net + "] failed: " + message)
            // Unlike state 5, state 3 is temporary: after 30 s it returns to state 1.
            state = 3
            errorMessage = message
            // Return to the created state later so initialization can be tried again
            ThreadDispatcher.scheduleOnWorker(30_000, Runnable(::restoreInitialization))
        }
        // Listeners hear both outcomes but are cleared only on success. After a failure they stay
        // subscribed and are notified again by the next attempt.
        notifyInitListeners()
        if (success) {
            initListeners = null
        }
    }

    private fun createInitCallback(success: Boolean, message: String): Runnable {
        return Runnable {
            finishInitialization(success, message)
        }
    }

    private fun notifyInitListeners() {
        initListeners?.forEach {
            // Listeners are held weakly, so collected ones are skipped silently and the set never
            // keeps them alive.
            it.get()?.onInitFinished(this)
        }
    }

    private fun restoreInitialization() {
        // Restores only a failure still waiting. If another result changed the state in the
        // meantime, this does nothing.
        if (state != 3) return
        state = 1
        errorMessage = null
        val debugInfo = "Initialization\t[" + net + "] restored"
        if (MediationManager.debugMode) {
            Log.d("CAS", debugInfo)
        }
    }

    /**
     * Prepares settings of the network for the given ad info.
     */
    @Throws(JSONException::class)
    open fun prepareSettings(info: AdInfo) = Unit

    /**
     * Create banner ad banner.
     *
     * @param info setting
     * @param size required Size
     * @return implementation of [ViewMediationAd] or throw error if not supported.
     */
    @Throws(AdInitException::class, JSONException::class)
    open fun initBanner(info: AdInfo, size: AdSize): ViewMediationAd {
        throw NotImplementedError()
    }

    /**
     * Create banner ad banner.
     *
     * @param info setting
     * @return implementation of [ViewMediationAd]
     * @throws NotImplementedError if not supported.
     */
    @Throws(JSONException::class)
    open fun initBanner(info: AdInfo): ViewMediationAd {
        throw NotImplementedError()
    }

    /**
     * Create interstitial ad on Start mediation
     *
     * @param info Ad info for init ad
     * @return Impression for listen ad events or error if not supported
     */
    @Throws(AdInitException::class, JSONException::class)
    open fun initInterstitial(info: AdInfo): BaseMediationAd {
        throw NotImplementedError()
    }

    /**
     * Create rewarded ad on Start mediation
     *
     * @param info Ad info for init ad
     * @return Impression for listen ad events or error if not supported
     */
    @Throws(AdInitException::class, JSONException::class)
    open fun initRewarded(info: AdInfo): BaseMediationAd {
        throw NotImplementedError()
    }

    /**
     * Reports successful initialization after the given delay.
     */
    fun onInitializeDelayed(delayMs: Long) {
        ThreadDispatcher.scheduleOnWorker(delayMs, createInitCallback(true, ""))
    }

    /**
     * Reports successful initialization after a short delay.
     */
    fun onInitializeDelayed() {
        // Reports success 500 ms from now.
        ThreadDispatcher.scheduleOnWorker(500, createInitCallback(true, ""))
    }

    /**
     * If a network does not respond during the initialization time, it will be considered inactive.
     */
    open fun onInitializeTimeout() {
        state = 4
        errorMessage = "canceled by time out"
        val logMessage =
            "Initialization\t[" + net + "] canceled by time out"
        Log.e("CAS", logMessage)
        // Listeners are notified but kept, so they also receive any later result.
        notifyInitListeners()
    }

    /**
     * Main callback for networks. Must be called as soon as initialization ends.
     * Even if it fails or throws exceptions, the callback [onInitialized] must be still called.
     *
     * @param success `true` - successfully initialized.
     * @param message Details of the initialization result or reason of error.
     */
    fun onInitialized(success: Boolean, message: String) {
        // The result is posted to the worker, so this may be called from any thread. State changes
        // then happen on the worker.
        ThreadDispatcher.runOnWorker(createInitCallback(success, message))
    }

    /**
     * Adapter is initialized and not need mediation initialize.
     * Usually for case when adapter contain SDK or need no initialize.
     */
    protected fun skipInitialize() {
        // Works only before initialization starts. Once state has left 1, calling this has no
        // effect.
        if (state == 1) {
            state = 0
        }
    }

    /**
     * Subscribe on initialization events of the adapter. Will be called on start or callback if initialize in process.
     */
    internal fun subscribeOnInit(manager: AdLifecycle) {
        // An already initialized adapter calls back synchronously and does not store the listener.
        if (isInitialized) {
            manager.onInitFinished(this)
            return
        }
        val ref = WeakReference(manager)
        // The set is created lazily on the first subscriber. A WeakReference compares by identity,
        // so subscribing the same listener twice adds two entries.
        initListeners?.add(ref) ?: run { initListeners = mutableSetOf(ref) }
    }

    /**
     * Checks whether avoiding ANR errors on Android 8 is allowed.
     */
    val isAvoidAndroid8ANRAllowed: Boolean
        get() = (AdsInternal.getFlags() and 1) != 1

    /**
     * Current demo mode for Ads like test or debug.
     */
    val isDemoAdMode: Boolean
        get() = MediationManager.demoAdMode == true

    open fun onMuteAdSoundsChanged(isMuted: Boolean) = Unit

    open fun onDebugModeChanged(enabled: Boolean) = Unit

    /**
     * Locking the network from initializing another ad network that can cause conflicts.
     * Usually used for networks without manual initialization and they can conflict.
     */
    fun lockInitializeNetwork(network: String) {
        // Adds the name to the set shared through MediationManager. While it is there, that
        // network's initialization waits in state 2.
        MediationManager.networkNames.add(network)
    }

    /**
     * Unlocking a network for initialization after a conflict has been resolved.
     */
    fun unlockInitializeNetwork(network: String) {
        // Removal comes first, so the restarted initialization passes the lock check.
        MediationManager.networkNames.remove(network)
        (MediationManager.getMediation(network)).takeIf {
            it?.state == 2
        }?.startInitialization()
    }

    /**
     * Writing information to the general log if debugging mode is enabled.
     */
    fun log(message: String) {
        val logMessage = "Internal\t[$net] $message"
        if (MediationManager.debugMode) {
            Log.d("CAS", logMessage)
        }
        MediationManager.listener?.run {
            onLog(logMessage)
        }
    }

    /**
     * Writing a warning to the general log.
     */
    fun warning(message: String) {
        val logMessage = "Internal\t[$net] $message"
        Log.w("CAS", logMessage)
        MediationManager.listener?.run {
            onLog(logMessage)
        }
    }

    /**
     * Name of the adapter for the given ad type in cross mediation, or `null`.
     */
    open fun getAdapterNameForMediation(adType: Int): String? {
        return null
    }

    fun getCrossMediation(
        field: String,
        remote: JSONObject,
        lineId: Int,
        data: AdInfo
    ): BidAgent? {
        // optString gives "" for a missing key, so only an explicit name other than "cas" creates
        // a cross-mediation unit.
        val mediation = remote.optString("mediation")
        if (mediation.isNotEmpty() && mediation != "cas") {
            return CrossMediationUnit(lineId, data, mediation)
        }
        return null
    }

    /**
     * Name of the remote bidding field for the ad type and banner size.
     */
    fun getRemoteField(
        adType: Int,
        size: AdSize?,
        paragon: Boolean,
        biddingLd: Boolean
    ): String? {
        // Banner heights pick the field: 250 with paragon gives "banner_rtbMREC", 90 with
        // biddingLd gives "banner_rtbLEAD", 50 gives "banner_rtb", and 49 or a null size gives
        // null. Types 2 and 4 ignore size.
        return when (adType) {
            1 -> {
                val height = size?.height
                when {
                    height == null -> null
                    paragon && height > 249 -> "banner_rtbMREC"
                    biddingLd && height > 89 -> "banner_rtbLEAD"
                    height > 49 -> "banner_rtb"
                    else -> null
                }
            }
            2 -> "inter_rtb"
            4 -> "reward_rtb"
            else -> null
        }
    }

    open fun initBannerBidding(
        agent: BaseMediationAd,
        headerBid: JSONObject?
    ): BiddingHandler? {
        return null
    }

    open fun initInterstitialBidding(
        agent: BaseMediationAd,
        headerBid: JSONObject?
    ): BiddingHandler? {
        return null
    }

    open fun initRewardedBidding(
        agent: BaseMediationAd,
        headerBid: JSONObject?
    ): BiddingHandler? {
        return null
    }

    open fun initAppOpenAd(settings: String, manager: AdManager): AppOpenAdMediation? {
        return null
    }

    @Throws(JSONException::class)
    open fun initBidding(adType: Int, info: AdInfo, size: AdSize?): BidAgent? {
        return null
    }

    /**
     * Class of the network SDK.
     */
    open fun getNetworkClass(): KClass<*> {
        return AdapterResult::class
    }

    /**
     * Get String value of a static field in a JVM class.
     */
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    fun getConstValue(className: String, constName: String): String {
        val externalClass = Class.forName(className)
        // Passing null as the receiver reads a static field. An instance field would fail here.
        val value = externalClass.getDeclaredField(constName).get(null)
        // A field holding null yields "".
        return value?.toString() ?: ""
    }

    /**
     * Get MetaData value by key.
     */
    fun getMetaData(key: String): String? {
        return try {
            // Any failure while reading settings is reported as a missing value (null).
            MediationManager.settings?.get(key)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Provide additional info for current process on bid request.
     *
     * @param result object to fill data in.
     */
    open fun buildBiddingRequest(
        settings: JSONObject,
        type: AdType,
        result: JSONObject
    ) = Unit

    @Throws(JSONException::class)
    fun getBiddingRequest(settings: JSONObject, type: AdType): JSONObject {
        return MediationManager.buildBiddingRequest(settings, type)
    }
}
