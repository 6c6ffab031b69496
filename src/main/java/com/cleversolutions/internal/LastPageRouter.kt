package com.cleversolutions.internal

import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.internal.content.FullscreenContent
import com.cleversolutions.internal.mediation.AdManagerImpl
import com.cleversolutions.lastpagead.LastPageAd
import java.lang.ref.WeakReference

/**
 * Shows the manager's house ad on demand, through the interstitial flow, and remembers the one on
 * screen for its page.
 */
internal object LastPageRouter {

    private var shownRef: WeakReference<LastPageAd>? = null

    /** The house ad whose page is opening or open. */
    var shownAd: LastPageAd?
        get() = shownRef?.get()
        set(value) {
            shownRef = value?.let { WeakReference(it) }
        }

    fun route(manager: AdManagerImpl, callback: AdCallback?) {
        val controller = manager.getControllerByType(AdType.Interstitial) ?: return
        val content = FullscreenContent(controller, callback)
        val lastPage = manager.lastPageAdContent
        if (lastPage == null) content.notifyShowFailed(1001)
        else content.onShowStart(LastPageAd(lastPage, controller.waterfallRequest))
    }

    fun showNow(manager: AdManagerImpl) {
        route(manager, null)
    }

    /** Closes the house ad's page, if one is open. */
    fun clear() {
        shownAd?.close()
    }
}
