/*
 * Base for one mediation ad unit. It tracks load state, price, priority and last error, and
 * reports load, failure and show events to a host, a unit callback and a content listener, all
 * held weakly. setup binds the host and ad info before a load. Subclasses implement onStart and
 * onShow and signal results through notifyLoaded, failLoad or failWithCode. Most transitions are
 * queued as ActionTask objects on ThreadDispatcher, and each task's run dispatches on an action
 * code to reset, dispose, prepare, report a show error or show.
 */
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.AppState
import com.cleversolutions.internal.content.BaseAdContent
import com.cleversolutions.internal.mediation.MediationHost
import com.cleversolutions.internal.mediation.RetryState
import com.cleversolutions.internal.mediation.UnitCallback
import java.lang.ref.WeakReference
import java.util.concurrent.Callable

@Suppress("RemoveRedundantQualifierName")
abstract class BaseMediationAd : RetryState(), AdNetwork, AdLifecycle {

    /**
     * Appears in every log prefix as [network_index].
     */
    private var index = 0
    private var loaded = false
    private var priority = 0
    /**
     * Starts at -1.0 and changes only through setup with a price above -0.1.
     */
    private var price = -1.0
    /**
     * -1 means no recorded failure; reset restores it and failWithCode sets it.
     */
    private var errorCode = -1
    private var adType = AdType.None
    private var adInfo: AdInfo? = null
    private var lastError: String? = null
    /**
     * Host, unit callback and content listener are held weakly, so the unit keeps none of them
     * alive. Each getter yields null once its referent is collected, hence the null-safe calls
     * throughout.
     */
    private var managerRef: WeakReference<MediationHost>? = null
    private var listenerRef: WeakReference<UnitCallback>? = null
    private var contentListenerRef: WeakReference<BaseAdContent>? = null

    fun getIndex() = index

    fun setIndex(value: Int) {
        index = value
    }

    /**
     * Clears lastError and binds host, type and info for a new load.
     */
    internal fun setup(type: AdType, manager: MediationHost, price: Double, adInfo: AdInfo?) {
        this.lastError = null
        this.manager = manager
        this.adType = type
        this.adInfo = adInfo
        // Negative prices keep the current value: setup with -1.0 leaves price as it was, while
        // 0.0 or 2.5 replaces it.
        if (price > -0.1) this.price = price
    }

    override fun onInitFinished(wrapper: NetworkAdapter): Unit =
        throw NotImplementedError()

    /**
     * Queues action 11, which runs onPrepare and turns any throw into failLoadWithCode with code 0
     * and a 360-second retry.
     */
    protected fun postPrepare() {
        ThreadDispatcher.runOnMain(ActionTask(11))
    }

    override fun markLoading() {
        super.markLoading()
        onStart()
        // Checked after super.markLoading: when the retry state is not 0, loaded is cleared so
        // isReadyToShow stays false.
        if (state != 0) loaded = false
    }

    override fun getNetworkName() = adInfo?.getNetworkName() ?: ""

    open fun getPlacementId() = adInfo?.getPlacementId() ?: ""

    final override fun getPriority() = priority

    fun setPriority(value: Int) {
        priority = value
    }

    final override fun getPrice() = price

    protected abstract fun onStart()

    protected abstract fun onShow()

    protected open fun onPrepare() {
    }

    /**
     * Override to add additional actions for dispose
     */
    open fun onDispose() {
        loaded = false
        logMessage("Disposed", true)
    }

    /**
     * Disposes the ad and logs any error thrown while doing so
     */
    fun disposeSafely() {
        try {
            onDispose()
        } catch (ex: Throwable) {
            logError("Dispose error: $ex")
        }
    }

    /**
     * Scheduling will occur with a delay to dispose of the ad
     */
    open fun disposeLater() {
        // Action 4 runs disposeAndNotify after the delay.
        ThreadDispatcher.scheduleOnWorker(200L, ActionTask(4))
    }

    open fun isAvailable() = isReadyToShow()

    /**
     * Needs both a finished load and state 0 from the retry state; subclasses add conditions, as
     * ViewMediationAd requires a view.
     */
    open fun isReadyToShow() = loaded && state == 0

    open fun shouldCache() = true

    /**
     * Success path, reached from notifyLoaded via action 0: marks loaded, clears the error fields,
     * then resets the retry state.
     */
    final override fun reset() {
        logInfo("Loaded [${getElapsedTime()} millis]")
        loaded = true
        lastError = null
        errorCode = -1
        super.reset()
        // If the unit still reports not ready, for example a ViewMediationAd with no view, the
        // load becomes a failure with code 1001 and disposal, and no success is reported.
        if (!isReadyToShow()) {
            failWithCode("Loaded but not cached", 1001, -1F, 3, true)
            return
        }
        manager?.addUnit(this)
        listener?.onUnitLoaded(this)
    }

    /**
     * Timeout path: logs, registers with the host and reports failure to the unit callback without
     * touching lastError.
     */
    final override fun markFailed() {
        super.markFailed()
        logMessage("Load timeout", true)
        manager?.addUnit(this)
        listener?.onUnitFailed(this)
    }

    fun failWithCode(error: String?, code: Int, retryIn: Float, retry: Int, dispose: Boolean) {
        logMessage("Failed to load: $error [${getElapsedTime()} millis]", true)
        loaded = false
        lastError = error
        errorCode = code
        // retryIn is seconds truncated before scaling: 2.5F gives 2000 ms and the default -1F
        // gives -1000.
        scheduleRetry(retryIn.toLong() * 1000L, retry)
        manager?.addUnit(this)
        val listener = contentListener
        // A view ad with a content listener skips disposal and the show error and falls through to
        // onUnitFailed. Any other unit is disposed when asked; if it has a content listener, that
        // listener gets onShowError and the unit callback is not told.
        if (this !is ViewMediationAd || listener == null) {
            if (dispose) disposeSafely()
            if (listener != null) {
                listener.onShowError(this, error ?: "Failed load", 0L)
                return
            }
        }
        this.listener?.onUnitFailed(this)
    }

    open fun failLoad(error: String?, retryIn: Float = -1F) {
        failLoadWithCode(error, 3, retryIn)
    }

    open fun failLoadWithCode(error: String?, code: Int, retryIn: Float = -1F) {
        // Defers failWithCode through postOnWorker with retry 3 and disposal enabled.
        ThreadDispatcher.postOnWorker { failWithCode(error, code, retryIn, 3, true) }
    }

    protected open fun releaseTarget(target: Any) {
    }

    open fun notifyShown() {
        contentListener?.notifyShown(this)
    }

    open fun notifyShowFailed(error: String) {
        ThreadDispatcher.postOnWorker(ActionTask(12, error))
    }

    fun notifyClicked() {
        contentListener?.onClicked(this)
    }

    fun notifyCompleted() {
        contentListener?.onCompleted(this)
    }

    /**
     * Used by action 4: disposes, re-registers with the host and tells the content listener the
     * agent closed.
     */
    open fun disposeAndNotify() {
        disposeSafely()
        manager?.addUnit(this)
        contentListener?.onAgentClosed(this)
    }

    /**
     * Clears loaded before queuing action 13, which briefly restores it to test availability.
     */
    open fun showAd() {
        loaded = false
        ThreadDispatcher.runOnMain(ActionTask(13))
    }

    open fun notifyLoaded() {
        ThreadDispatcher.postOnWorker(ActionTask(0))
    }

    /**
     * Writes a information message with loaded ad unit details to console/log
     */
    fun logInfo(method: String) {
        logMessage(method, false)
    }

    /**
     * Writes a error message with loaded ad unit details to console/log
     */
    fun logError(method: String) {
        manager?.log("[${getNetworkName()}_$index] $method")
    }

    /**
     * Runs action 22 through callSync so releaseTarget handles the target; anything thrown,
     * including by the dispatcher, is logged instead of propagated.
     */
    protected fun invokeOnTarget(target: Any?) {
        target?.let {
            try {
                ThreadDispatcher.callSync(15L, ActionTask(22, target))
            } catch (ex: Throwable) {
                logError(ex.toString())
            }
        }
    }

    fun getLastError() = lastError ?: ""

    val adSettings: AdSettings
        get() = MobileAds.settings

    fun getInternalManager(): ContextSource = AppState

    fun getContext(): Context {
        // Falls back to AppState when the host is gone or was never set.
        return manager?.context ?: getInternalManager().context
    }

    fun getActivity(): Activity? {
        // Uses the host's context only when it is an Activity, otherwise AppState's activity,
        // which may be null.
        return manager?.context as? Activity ?: getInternalManager().activity
    }

    val requiredActivity: Activity
        get() = getActivity() ?: throw ActivityNotFoundException()

    internal var manager: MediationHost?
        get() = managerRef?.get()
        set(value) {
            managerRef = value?.let { WeakReference(it) }
        }

    internal var listener: UnitCallback?
        get() = listenerRef?.get()
        set(value) {
            listenerRef = value?.let { WeakReference(it) }
        }

    internal var contentListener: BaseAdContent?
        get() = contentListenerRef?.get()
        set(value) {
            contentListenerRef = value?.let { WeakReference(it) }
        }

    fun getAdType() = adType

    fun setLastError(error: String?) {
        lastError = error
    }

    fun getErrorCode() = errorCode

    fun logMessage(method: String, isError: Boolean) {
        manager?.log("[${getNetworkName()}_$index] $method", isError)
    }

    /**
     * One deferred step of this unit; as a Runnable it dispatches on action, as a Callable it
     * serves only action 22.
     */
    inner class ActionTask(
        private val action: Int,
        private val argument: Any? = null
    ) : Runnable, Callable<Boolean> {

        override fun call(): Boolean {
            return runTarget()
        }

        /**
         * Codes not listed are ignored; any throw escaping a branch is logged under the CAS tag
         * rather than rethrown.
         */
        override fun run() {
            try {
                @Suppress("NON_EXHAUSTIVE_WHEN")
                when (action) {
                    0 -> reset()
                    4 -> disposeAndNotify()
                    11 -> try {
                        onPrepare()
                    } catch (e: Throwable) {
                        failLoadWithCode(e.toString(), 0, 360F)
                    }
                    // Action 12 passes the error and 360000L to the content listener, or logs when
                    // none is attached.
                    12 -> contentListener?.onShowError(
                        this@BaseMediationAd, argument as String, 360000L
                    ) ?: logError("Show failed skipped because Content Listener is Null")
                    // Action 13: loaded is set back to true only so isAvailable can pass, then
                    // cleared before onShow. An unavailable unit or a throwing onShow is reported
                    // through notifyShowFailed.
                    13 -> try {
                        loaded = true
                        if (isAvailable()) {
                            loaded = false
                            onShow()
                        } else notifyShowFailed("Invalid cache")
                    } catch (ex: Throwable) {
                        notifyShowFailed(ex.toString())
                    }
                }
            } catch (ex: Throwable) {
                val message = "${getAdType().name}\t[${getNetworkName()} Action $action exception"
                Log.e("CAS", "Catch $message:${ex.javaClass.name}", ex)
            }
        }

        /**
         * Called when action need return a value
         */
        fun runTarget(): Boolean {
            // Only action 22 with a non-null argument calls releaseTarget; every other task
            // returns false.
            return if (action == 22 && argument != null) {
                releaseTarget(argument)
                true
            } else false
        }

    }

}
