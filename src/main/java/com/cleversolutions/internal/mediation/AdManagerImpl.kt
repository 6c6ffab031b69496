/*
 * Serves as the public ad manager for one manager id. Every load, show, enable and banner request
 * is posted to the worker thread as a MediationTask, whose integer code picks the branch in run.
 * It owns one interstitial controller, one rewarded controller and a map of banner controllers
 * keyed by size; each holds only a weak reference back to this manager. The controllers start on
 * empty settings, and applyRemoteSettings replaces them once loadRemoteSettings finds settings in
 * demo data, the cache or a remote request. A remote request ends either through updateSettings or
 * through a 10-second timeout that posts a null update.
 */
package com.cleversolutions.internal.mediation

import android.app.Activity
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusListener
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.basement.Cancelable
import com.cleversolutions.basement.ObserverList
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.AdsInternal
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.AppState
import com.cleversolutions.internal.CASBannerInternal
import com.cleversolutions.internal.LastPageRouter
import com.cleversolutions.internal.LogListener
import com.cleversolutions.internal.RemoteSettingsRequest
import com.cleversolutions.internal.bidding.BidUtils
import java.lang.ref.WeakReference

/**
 * enabledTypes is a bit mask of AdType.flag values: the code treats 1 as banner, 2 as interstitial
 * and 4 as rewarded.
 */
class AdManagerImpl(
    override val managerId: String,
    private var enabledTypes: Int,
    private var initListener: OnInitializationListener?,
    val isTestMode: Boolean
) : com.cleversolutions.ads.AdManager {

    override val bannerSize: AdSize = AdSize.DEFAULT
    /**
     * Holds one BannerManager per distinct size. applyBanner creates them when first needed, and
     * applyRemoteSettings rebuilds every one of them with new settings.
     */
    private var bannerControllers = mutableMapOf<AdSize, BannerManager>()
    /**
     * applyRemoteSettings assigns a new instance here, so a reference kept from before that call
     * points at the old controller; getControllerByType always returns the current one.
     */
    private var interstitialController: AdManager
    private var rewardedController: AdManager
    var settings: AdsSettingsData
        private set
    /**
     * Holds the timeout from scheduleLoadTimeout. Task 14 cancels and clears it, so a timeout that
     * fires later cannot post a second null update.
     */
    private var pendingTask: Cancelable? = null

    private val loadCallbacks = ObserverList<AdLoadCallback>()

    val eventCallbacks = ObserverList<AdStatusListener>()

    override fun getLoadCallbacks(): ObserverList<AdLoadCallback> {
        return loadCallbacks
    }

    var lastPageAdContent: LastPageAdContent? = null
        private set

    /**
     * Placeholder controllers with empty settings and an empty IntArray let isAvailable and show
     * calls run before any settings arrive.
     */
    init {
        val emptySettings = AdsSettingsData()
        settings = emptySettings
        interstitialController = AdManager(AdType.Interstitial, emptySettings, IntArray(0), null)
        rewardedController = AdManager(AdType.Rewarded, emptySettings, IntArray(0), null)
        val root = WeakReference(this)
        interstitialController.setManagerRef(root)
        rewardedController.setManagerRef(root)

        AppState.registerManager(managerId, root)
    }

    /**
     * Each public action returns at once; the work runs later on the worker thread inside
     * MediationTask.run, not on the caller's thread.
     */
    override fun loadInterstitial() {
        ThreadDispatcher.runOnWorker(MediationTask(2))
    }

    override fun loadRewarded() {
        ThreadDispatcher.runOnWorker(MediationTask(3))
    }

    override fun showInterstitial(context: Activity, callback: AdCallback?) {
        ThreadDispatcher.runOnWorker(MediationTask(4, context, callback))
    }

    override fun showRewarded(context: Activity, callback: AdCallback?) {
        ThreadDispatcher.runOnWorker(MediationTask(5, context, callback))
    }

    override fun showLastPage(callback: AdCallback) {
        ThreadDispatcher.runOnWorker(MediationTask(16, callback))
    }

    override fun showLastPageNow() {
        ThreadDispatcher.runOnWorker(MediationTask(17))
    }

    override fun clearLastPage() {
        ThreadDispatcher.runOnWorker(MediationTask(18))
    }

    /**
     * Runs at once on the caller's thread. A non-null ad with an empty destinationURL is rejected
     * and the previous content stays; null clears the content.
     */
    override fun applyLastPageAd(ad: LastPageAdContent?) {
        if (ad != null && ad.destinationURL.isEmpty()) {
            Log.e(
                "CAS",
                "Last Page Ad should always have a non-empty destination URL. " +
                        "Please fill ad fields and try again to apply the content."
            )
        } else lastPageAdContent = ad
    }

    override fun setEnabled(type: AdType, enable: Boolean) {
        val message = "Set enabled processing by user of type $type to $enable"
        if (MediationManager.debugMode) Log.v("CAS", message)
        ThreadDispatcher.runOnWorker(MediationTask(7, type, enable))
    }

    /**
     * Interstitial and rewarded ask their controller with both flags true. Banner checks only the
     * controller for the default bannerSize, so banners of other sizes are never reported here,
     * and any exception counts as not available.
     */
    override fun isAvailable(type: AdType): Boolean {
        with(type) {
            return if (this != AdType.Banner) getControllerByType(type)?.canShow(true, true) == true
            else try {
                bannerControllers[bannerSize]?.canShow(false, false) == true
            } catch (t: Throwable) {
                false
            }
        }
    }

    override fun getLastAdsInfo(type: AdType): String {
        return AdsInternal.loadString("lastadsinfoshowmediation" + type.name)
    }

    /**
     * All bits of the flag must be set. Example: enabledTypes 5 with the interstitial flag 2 gives
     * 5 and 2 = 0, which is not 2, so the result is false.
     */
    override fun isEnabled(type: AdType): Boolean {
        val flag = type.flag
        return enabledTypes and flag == flag
    }

    internal fun getControllerByType(type: AdType): AdManager? = when (type) {
        AdType.Interstitial -> interstitialController
        AdType.Rewarded -> rewardedController
        else -> null
    }

    fun updateSettings(newSettings: AdsSettingsData?) {
        postSettingsUpdate(newSettings)
    }

    fun postBanner(container: CASBannerInternal) {
        ThreadDispatcher.runOnWorker(MediationTask(11, container))
    }

    /**
     * Reads next before calling the listener, so a listener that removes itself does not break the
     * walk; a throwing listener is logged and the loop goes on.
     */
    fun notifyStatus(status: AdNetwork) {
        var node = eventCallbacks.head
        while (node != null) {
            val next = node.next
            try {
                node.value.onStatus(status)
            } catch (t: Throwable) {
                Log.e("CAS", "Catched SafeEvent", t)
            }
            node = next
        }
    }

    /**
     * Same all-bits test as isEnabled, made against the collectAnalytics mask of the current
     * settings; applyRemoteSettings checks bits 32 and 8.
     */
    fun isAnalyticsEnabled(flag: Int): Boolean {
        return settings.collectAnalytics and flag == flag
    }

    /**
     * The codes set the argument types: 4 and 5 take an Activity and an AdCallback, 7 an AdType
     * and a Boolean, 8 two AdSize values, 11 a banner container, 14 settings or null, 15 a
     * listener, and 16 a callback.
     */
    private inner class MediationTask(
        private val actionType: Int,
        private val argument: Any? = null,
        private val extra: Any? = null
    ) : Runnable {
        override fun run() {
            when (actionType) {
                2 -> {
                    interstitialController.resetState()
                    interstitialController.loadAd()
                }

                3 -> {
                    rewardedController.resetState()
                    rewardedController.loadAd()
                }

                // The third argument is true for interstitial and false for rewarded; apart from
                // that the two show paths are the same.
                4 -> interstitialController.show(
                    argument as? Activity, extra as? AdCallback, true
                )

                5 -> rewardedController.show(
                    argument as? Activity, extra as? AdCallback, false
                )

                7 -> {
                    val type = argument as AdType
                    val enable = extra as Boolean
                    val flag = type.flag
                    // Enabling starts a load attempt on the matching controllers. Disabling only
                    // clears the bit and stops nothing that is already loading.
                    if (enable) {
                        enabledTypes = enabledTypes or flag
                        when (flag) {
                            1 -> for ((_, value) in bannerControllers) value.tryLoad()
                            2 -> interstitialController.tryLoad()
                            4 -> rewardedController.tryLoad()
                        }
                    } else {
                        // Clears the flag of the type
                        enabledTypes = flag xor (enabledTypes or flag)
                    }
                }

                8 -> bannerControllers[argument as AdSize]?.removeBySize(extra as AdSize)
                11 -> applyBanner(argument as CASBannerInternal)

                // A null argument comes from a failed request or from the timeout. The current
                // settings are kept in that case but are still applied, so initialization finishes
                // either way.
                14 -> {
                    pendingTask?.let {
                        it.cancel()
                        pendingTask = null
                    }
                    val newSettings: AdsSettingsData? = (argument as? AdsSettingsData).also {
                        if (MediationManager.debugMode) Log.d(
                            "CAS",
                            if (it == null) "Update Remote settings failed"
                            else "Update Remote settings success"
                        )
                    }
                    if (newSettings != null) settings = newSettings
                    applyRemoteSettings()
                }

                // Posted to the main thread by applyRemoteSettings.
                15 -> (argument as OnInitializationListener).onInitialization(true, null)

                16 -> LastPageRouter.route(this@AdManagerImpl, argument as AdCallback)
                17 -> LastPageRouter.showNow(this@AdManagerImpl)
                18 -> LastPageRouter.clear()
            }
        }
    }

    /**
     * Runs on the worker thread through task 11. Reuses the controller for the container's size; a
     * new one takes the settings current at that moment.
     */
    fun applyBanner(container: CASBannerInternal) {
        var controller = bannerControllers[container.size]
        if (controller == null) {
            controller = BannerManager(AdType.Banner, settings, settings.Banner, container.size)
            controller.setManagerRef(WeakReference(this))
            bannerControllers[container.size] = controller
            controller.loadBanner(container)
        } else controller.loadBanner(container)
    }

    private fun postSettingsUpdate(updateSettings: AdsSettingsData?) {
        ThreadDispatcher.runOnWorker(MediationTask(14, updateSettings))
    }

    /**
     * After 10000 ms it posts a null settings update if the dispatcher is ready; otherwise it
     * waits another 10 s and replaces pendingTask with the new schedule.
     */
    private fun scheduleLoadTimeout() {
        pendingTask = ThreadDispatcher.scheduleOnWorker(10000L) {
            if (ThreadDispatcher.isReady()) postSettingsUpdate(null)
            else scheduleLoadTimeout()
        }
    }

    /**
     * Tries the sources in order: demo data in test mode, then cache when it is still actual, then
     * cache when server updates are turned off, and last a network request. Every path except a
     * request that was sent applies settings at once.
     */
    fun loadRemoteSettings() {
        if (isTestMode) {
            if (MediationManager.debugMode)
                Log.d("CAS", "Apply DEMO ad data for test")

            settings = AdsInternal.createDemoSettings()
            applyRemoteSettings()
            return
        }

        settings = AdsInternal.loadCachedSettings(AppState.context, managerId)

        if (settings.actual) {
            if (MediationManager.debugMode)
                Log.d("CAS", "Remote Settings loaded from cache")

            applyRemoteSettings()
            return
        }

        // Reached only when the cached settings are not actual; with the value "1" they are
        // applied anyway.
        if (MediationManager.settings?.get("disableServerUpdate") == "1") {
            Log.w("CAS", "LoadRemote: Server Update disabled by metadata")
            applyRemoteSettings()
            return
        }

        if (MediationManager.debugMode)
            Log.d("CAS", "Require update Remote Settings")

        val requestSetup = RemoteSettingsRequest(this, enabledTypes)

        // If send returns false, the cached settings are applied now. If the request was sent
        // without a connection, the listener gets false with "No network" but is not cleared, so
        // the later applyRemoteSettings also calls it with true.
        if (requestSetup.send()) {
            scheduleLoadTimeout()
            if (!requestSetup.isConnected) {
                initListener?.onInitialization(false, "No network")
            }
        } else {
            applyRemoteSettings()
        }
    }

    private fun applyRemoteSettings() {
        // The listener null check means the observer is created once for the whole process, and
        // only when analytics bit 32 is set.
        if (MediationManager.listener == null && isAnalyticsEnabled(32)) {
            try {
                val observer = LogListener()
                observer.start()
                MediationManager.listener = observer
            } catch (t: Throwable) {
                Log.e("CAS", "Catch Create ANR observer:" + t.javaClass.name, t)
            }
        }

        if (isTestMode || isAnalyticsEnabled(8)) {
            MediationManager.enabled = false
        }
        AdsInternal.privacy = settings.privacy
        AdsInternal.cancelNetLvl = settings.cancelNetLvl

        // -1 leaves the global value unchanged; 0 or more overrides it.
        if (settings.banner_refresh > -1) {
            MobileAds.settings.setBannerRefreshInterval(settings.banner_refresh)
            val message =
                "The interval display Banner between load next Ad changed to " + settings.banner_refresh + " seconds by Remote Settings"
            if (MediationManager.debugMode) Log.d("CAS", message)
        }
        if (settings.inter_delay > -1) {
            MobileAds.settings.interstitialCooldown = settings.inter_delay
            val message =
                "The interval between impressions Interstitial Ad changed to " + settings.inter_delay + " seconds by Remote Settings"
            if (MediationManager.debugMode) Log.d("CAS", message)
        }

        settings.privacy?.let {
            val message = "Server apply privacy policy: $it"
            if (MediationManager.debugMode) Log.d("CAS", message)
        }
        val message = "Create mediation with layers: " + settings.providers.size
        if (MediationManager.debugMode) {
            Log.d("CAS", message)
        }
        settings.actual = true
        var layerIndex = 0
        // layerIndex also counts null entries, so each index matches the layer's position in
        // providers.
        for (layer in settings.providers) {
            if (layer != null) MediationManager.applySettings(
                layer,
                settings,
                layerIndex
            ) else Log.w("CAS", "Create are empty info")
            layerIndex++
        }

        BidUtils.updateFromRemoteData(AppState.context, settings)
        MediationManager.initEarlyNetworks()

        if (isTestMode) {
            Log.e(
                "CAS",
                "Initialization complete in TEST AD MODE by CAS version: " + MobileAds.getVersion() + " for enabled placements: " + enabledTypes.toString(
                    2
                ) + "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\nMake sure you replace these test ad mode to FALSE before publishing your app.\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"
            )
        } else {
            Log.d(
                "CAS",
                "Initialization complete with id: " + managerId + " by CAS version: " + MobileAds.getVersion() + " for enabled placements: " + enabledTypes.toString(2)
            )
            AppState.contextOrNull?.let {
                if (AdsInternal.shouldLog(it))
                    Log.d("CAS", AdsInternal.buildLog(it))
            }
        }

        // Create Types controllers
        val rootRef = WeakReference(this)
        // Each size already in use gets a new BannerManager built on the new settings, with state
        // copied from its old controller. Sizes that have never been requested get none.
        bannerControllers = mutableMapOf<AdSize, BannerManager>().apply {
            for ((size, controller) in bannerControllers) {
                val newBanner = BannerManager(AdType.Banner, settings, settings.Banner, size)
                newBanner.setManagerRef(rootRef)
                newBanner.syncFromManager(controller)
                put(size, newBanner)
            }
        }

        // Inside apply the property still points at the old controller, because the assignment
        // happens only after apply returns. syncFromManager therefore copies from the previous
        // instance, and only when bit 2 is enabled.
        interstitialController = AdManager(AdType.Interstitial, settings, settings.Interstitial, null).apply {
            setManagerRef(rootRef)
            if (enabledTypes and 2 == 2)
                syncFromManager(interstitialController)
        }

        rewardedController = AdManager(AdType.Rewarded, settings, settings.Rewarded, null).apply {
            setManagerRef(rootRef)
            if (enabledTypes and 4 == 4)
                syncFromManager(rewardedController)
        }

        // Cleared before posting, so the success callback runs at most once even when settings are
        // applied again.
        initListener?.let {
            initListener = null
            ThreadDispatcher.runOnMain(MediationTask(15, it))
        }
    }
}
