/*
 * Drives banner loading for one ad size and keeps a queue of weakly held containers that wait for
 * an ad. loadBanner shows a ready ad at once, or queues the container and starts a load,
 * optionally filling it with last-page content meanwhile. onAdLoaded hands the new ad to the first
 * still-valid queued container, and notifyFailed reports the failure to queued containers through
 * filterQueue. showBanner wraps the ad in BannerContent, shows it on the main thread, and can
 * start another load while containers still wait.
 */
package com.cleversolutions.internal.mediation

import android.util.Log
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.ViewMediationAd
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.AdContainer
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.content.BannerContent
import com.cleversolutions.lastpagead.LastPageAdController
import java.lang.ref.WeakReference

internal class BannerManager(type: AdType, data: AdsSettingsData, waterfallData: IntArray,
                    val adSize: AdSize)
    : AdManager(type, data, waterfallData, adSize) {

    override val adTypeName: String
        get() = "Banner$adSize"

    /**
     * Weak references let containers be collected while queued, and cleared entries are skipped or
     * dropped wherever the queue is read.
     */
    private val loadQueue = ArrayList<WeakReference<AdContainer>>()

    /**
     * Moves the live queued containers of another banner manager into this one through loadBanner,
     * then empties the other queue.
     */
    override fun syncFromManager(manager: AdManager) {
        if (manager is BannerManager) {
            for (ref in manager.loadQueue) {
                ref.get()?.let { loadBanner(it) }
                        ?: continue
            }
            manager.loadQueue.clear()
        }
    }

    override fun tryLoad() {
        if (loadQueue.isNotEmpty()) loadAd()
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        // Entries are removed as they are examined and cleared or mismatched ones are skipped, so
        // at most one container is served per load.
        while (loadQueue.isNotEmpty()) {
            val ref = loadQueue[0]
            loadQueue.removeAt(0)
            val view = ref.get() ?: continue
            if (view.size != adSize || view.manager != getManager()) {
                logWarning("Invalid view removed from queue with size ${view.size}"
                        + " and manager ${view.manager?.managerId}")
                view.destroyContent()
                continue
            }
            val bannerAd = pickAd(true) as? ViewMediationAd
            if (bannerAd == null) {
                logWarning("Loaded invalid banner")
                return
            }
            showBanner(bannerAd, view, true)
            return
        }
        logInfo("Loaded but listener of Banner Container is not found")
    }

    // mode 0: deliver a load result, 1: drop by size, 2: drop the given container
    private fun filterQueue(mode: Int, vararg args: Any) {
        // Compacts the queue in place, with i reading and k writing. For [A, B, C] with B dropped,
        // A stays at 0, C is copied to index 1 and k ends at 2, and the loop below trims the tail
        // to size 2.
        val size = loadQueue.size
        var i = 0
        var k = 0
        if (size > 0) {
            while (true) {
                val ref = loadQueue[i++]
                val item = ref.get()
                val keepInQueue: Boolean = when (mode) {
                    0 -> {
                        when {
                            // Mismatched or cleared containers are dropped. With last-page
                            // content, each match shows it and stays queued. Otherwise each match
                            // is told the error and stays queued only while it still waits for an
                            // ad.
                            item == null || item.size != adSize
                                    || item.manager != getManager() -> false
                            args.size > 1 -> {
                                showLastPage(args[1] as LastPageAdContent, item, false)
                                true
                            }
                            else -> {
                                item.onAdFailedToLoad(args[0] as AdError)
                                item.isWaitingForAd()
                            }
                        }
                    }
                    1 -> {
                        // Mode 1 drops cleared entries and those of the given size, and mode 2
                        // drops cleared entries and the given container.
                        !(item == null || item.size == args[0])
                    }
                    2 -> {
                        !(item == null || item == args[0])
                    }
                    else -> true
                }
                if (keepInQueue) {
                    if (k != i - 1)
                        loadQueue[k] = ref
                    k++
                }
                if (i >= size) break
            }
        }
        while (k < loadQueue.size && k <= loadQueue.lastIndex)
            loadQueue.removeAt(loadQueue.lastIndex)
    }

    override fun notifyFailed(errorCode: Int) {
        super.notifyFailed(errorCode)
        val lastPage: LastPageAdContent? = getManager()?.lastPageAdContent
        if (lastPage != null) filterQueue(0, AdError(errorCode), lastPage)
        else filterQueue(0, AdError(errorCode))
    }

    fun removeBySize(size: AdSize) {
        filterQueue(1, size)
    }

    fun loadBanner(container: AdContainer) {
        // Removing the container first keeps it from being queued twice when it asks again.
        filterQueue(2, container)
        if (container.size != adSize) {
            logWarning("Try load not match ad size")
            return
        }
        val refManager = getManager()
        if (refManager == null || container.manager != refManager) {
            logWarning("Try load not match mediation manager")
            return
        }
        if (!refManager.isEnabled(AdType.Banner)) {
            logWarning("Load Banner Ad canceled. Banner placement is disabled.")
            // A disabled placement still queues the container before reporting error 1002.
            loadQueue.add(WeakReference(container))
            container.onAdFailedToLoad(AdError(1002))
            return
        }

        val bannerAd = pickAd(true) as? ViewMediationAd
        if (bannerAd != null) {
            try {
                showBanner(bannerAd, container, false)
                return
            } catch (t: Throwable) {
                Log.e("CAS", "Catch Banner impression error:" + t.javaClass.name, t)
            }
        }
        // Reached when no ad was ready or when showing it threw, so the container waits for the
        // next load.
        loadQueue.add(WeakReference(container))
        val context = container.context
        if (context != null) contextRef = WeakReference(context)
        // Unless last-page ads are off for this container, available last-page content is shown at
        // once. Because the container is already queued, showBanner then starts a real load, and a
        // later loaded ad replaces the last-page content.
        if (container.isLastPageAdDisabled()) {
            resetState()
            loadAd()
        } else {
            try {
                val lastPage = refManager.lastPageAdContent
                if (lastPage != null)
                    showLastPage(lastPage, container, true)
                else {
                    resetState()
                    loadAd()
                }
            } catch (t: Throwable) {
                Log.e("CAS", "Catch Banner LastPage impression error:" + t.javaClass.name, t)
                resetState()
                loadAd()
            }
        }
    }

    private fun showBanner(banner: ViewMediationAd, container: AdContainer, tryNext: Boolean) {
        // A null view retires this ad with a scheduled retry and re-enters loadBanner, so the
        // container gets another ad or is queued.
        if (banner.getView() == null) {
            banner.logError("Show failed: view is Null")
            banner.setLastError("View is Null")
            banner.scheduleRetry(120000L, 3)
            banner.disposeSafely()
            loadBanner(container)
            return
        }
        val wrapper = BannerContent(banner, this, null)
        banner.contentListener = wrapper
        ThreadDispatcher.runOnMain {
            try {
                container.showContent(wrapper)
            } catch (t: Throwable) {
                logWarning("Show failed: $t")
                container.destroyContent()
            }
        }
        // Only callers that pass tryNext start a new load for containers still waiting.
        if (tryNext && loadQueue.isNotEmpty()) {
            loadAd()
        }
    }

    private fun showLastPage(content: LastPageAdContent, container: AdContainer, tryNext: Boolean) {
        showBanner(LastPageAdController(container.context, content, waterfallRequest, container.size),
                container, tryNext)
    }

}
