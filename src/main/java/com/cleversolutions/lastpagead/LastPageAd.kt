package com.cleversolutions.lastpagead

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.cleversolutions.internal.LastPageRouter
import com.cleversolutions.internal.mediation.AdWaterfall
import java.lang.ref.WeakReference

/**
 * The app's house ad on a full-screen page (LastPageActivity). Its content is at hand, so it is
 * always ready.
 */
internal class LastPageAd(
    val content: LastPageAdContent,
    waterfall: AdWaterfall
) : BaseMediationAd() {

    private var pageRef: WeakReference<Activity>? = null

    init {
        setup(waterfall.getType(), waterfall, 0.0, null)
    }

    override fun getNetworkName() = "LastPage"

    override fun onStart() {
        notifyLoaded()
    }

    override fun onShow() {
        LastPageRouter.shownAd = this
        val context = getContext()
        context.startActivity(
            Intent(context, LastPageActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun onPageShown(page: Activity) {
        pageRef = WeakReference(page)
        notifyShown()
    }

    fun onPageClosed() {
        if (LastPageRouter.shownAd == this) LastPageRouter.shownAd = null
        disposeLater()
    }

    fun close() {
        pageRef?.get()?.finish()
    }
}

/** Opens the house ad's destination URL, a click of the ad; the page and the banner both do. */
internal fun BaseMediationAd.openDestination(context: Context, content: LastPageAdContent) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(content.destinationURL))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        notifyClicked()
    } catch (e: Throwable) {
        logError("Open ${content.destinationURL}: $e")
    }
}
