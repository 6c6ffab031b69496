package com.cleversolutions.internal

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.basement.Cancelable
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.content.BannerContent

/**
 * The view that a banner manager fills: it shows one banner content at a time, replaces it after
 * the banner refresh interval and reports failures to its listener.
 */
abstract class AdContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    abstract val size: AdSize

    abstract val manager: AdManager?

    /** Hears the banner's events; a failed load is reported as a show failure. */
    var adListener: AdCallback? = null

    private var content: BannerContent? = null
    private var refreshJob: Cancelable? = null

    @Volatile private var waiting = false

    /** Asks the manager for the next banner. */
    abstract fun loadNextAd()

    /** True while the container asked for an ad and has not got one. */
    internal fun isWaitingForAd() = waiting

    internal fun markWaiting(value: Boolean) {
        waiting = value
    }

    /** A container that disables the house ad keeps its place empty until a banner loads. */
    open fun isLastPageAdDisabled() = false

    /** Runs on the main thread: the new content replaces the current one. */
    internal fun showContent(newContent: BannerContent) {
        val old = content
        if (old === newContent) return
        newContent.callback = adListener
        if (!newContent.attachToContainer(this)) {
            newContent.destroy()
            return
        }
        content = newContent
        waiting = false
        if (old != null) {
            old.detachFromContainer(this, false)
            old.destroy()
        }
        scheduleRefresh()
    }

    private fun scheduleRefresh() {
        refreshJob?.cancel()
        val interval = MobileAds.settings.bannerRefreshInterval
        if (interval > 0) refreshJob = ThreadDispatcher.scheduleOnMain(interval * 1000L) { loadNextAd() }
    }

    internal fun onAdFailedToLoad(error: AdError) {
        Log.w("CAS", "Banner$size failed to load: ${error.message}")
        try {
            adListener?.onShowFailed(error.message)
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Banner failed callback:" + e.javaClass.name, e)
        }
    }

    /** Forgets the content after its view could not be attached. */
    internal fun clear() {
        content = null
        removeAllViews()
    }

    /** Detaches and disposes the content. */
    internal fun destroyContent() {
        refreshJob?.cancel()
        refreshJob = null
        val old = content ?: return
        content = null
        ThreadDispatcher.runOnMain {
            old.detachFromContainer(this, false)
            old.destroy()
        }
    }
}
