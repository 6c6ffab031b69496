/*
 * Wraps a banner mediation agent so its view can be placed into and taken out of an AdContainer,
 * reporting events through the shared BaseAdContent callback path. Creating it sends a TryShow
 * analytics event. attachToContainer moves the view in and reports Shown, and detachFromContainer
 * hides it and may report Closed. destroy drops the callback and listeners before disposing the
 * agent on a worker thread.
 */
package com.cleversolutions.internal.content

import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.mediation.ViewMediationAd
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.AdContainer
import com.cleversolutions.internal.mediation.AdManager
import com.cleversolutions.internal.mediation.UnitCallback

internal class BannerContent(
    val agent: ViewMediationAd,
    controller: AdManager,
    callback: AdCallback?
) : BaseAdContent(controller, callback) {

    init {
        notifyTryShow(agent)
    }

    fun setAgentContent(listener: UnitCallback?) {
        agent.listener = listener
    }

    fun isReady(): Boolean = agent.isAutoStart()

    fun isExpired(): Boolean = agent.getDestroyedFlag().get()

    fun isShowing(): Boolean = agent.isVisibleOnLoad()

    fun notifyImpression() {
        try {
            agent.showView()
        } catch (e: Throwable) {
            agent.logError("Impression complete: $e")
        }
    }

    /**
     * After destroy, dispatchCallback returns early because callback is null. Disposal is posted
     * to a worker, so it runs after this method returns.
     */
    fun destroy() {
        callback = null
        finished = true
        agent.listener = null
        agent.contentListener = null
        ThreadDispatcher.postOnWorker {
            agent.disposeSafely()
        }
    }

    /**
     * Returns true only when the view ends up in this container. The size check needs
     * container.size to equal the agent's ad size exactly; otherwise nothing is changed.
     */
    fun attachToContainer(container: AdContainer): Boolean {
        try {
            val adView = agent.getView()
            if (adView == null) {
                agent.logError("Attached banner view are nil")
                return false
            }
            val requireSize = agent.getAdSize()
            if (container.size != requireSize) {
                agent.logError("Size not match with required: ${container.size}")
                return false
            }
            // Take the view out of a previous parent before adding it to the container
            (adView.parent)?.let { parent ->
                if (parent == container) return true
                // If the view already sits in this container, the early return skips showAd and
                // notifyShown, so Shown is not reported again. A failed removal from another
                // parent is only logged and attaching continues.
                try {
                    (parent as ViewGroup).removeView(adView)
                } catch (e: Throwable) {
                    Log.e("CAS", "Catch Remove banner from parent:${e.javaClass.name}", e)
                }
            }
            try {
                container.removeAllViewsInLayout()
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Remove all child:${e.javaClass.name}", e)
            }
            container.addView(adView)
            adView.visibility = View.VISIBLE
            agent.showAd()
            notifyShown(agent)
            return true
        } catch (e: Throwable) {
            agent.logError("Attach banner view: $e")
            // Any failure after the checks leaves the container emptied through clear(), and the
            // method returns false.
            container.clear()
        }
        return false
    }

    fun detachFromContainer(container: AdContainer, userRequestClose: Boolean) {
        val adView = agent.getView() ?: return
        // A GONE view is treated as already detached, so repeated calls do nothing.
        if (adView.visibility == View.GONE) return
        try {
            agent.logMessage("Hidden agent", true)
            agent.disposeAndNotify()
        } catch (e: Throwable) {
            agent.logError("Exception on pause: $e")
        }
        try {
            adView.visibility = View.GONE
            container.removeView(adView)
        } catch (e: Throwable) {
            agent.logError("Remove ad from container: $e")
        }
        // onClosed is called directly here rather than through dispatchCallback, so it runs on the
        // calling thread, and only for a user-requested close.
        if (userRequestClose) {
            try {
                callback?.onClosed()
            } catch (e: Throwable) {
                agent.logError("On banner closed: $e")
            }
        }
    }

    fun logMessage(message: String) {
        agent.logMessage(message, false)
    }
}
