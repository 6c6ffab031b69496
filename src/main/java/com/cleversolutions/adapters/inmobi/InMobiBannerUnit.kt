/*
 * Loads an InMobi banner as a bid and hands each load result to the bidding unit. When the bid
 * wins, onStart reports the view that loaded earlier. startAd must run first: it creates the
 * banner, makes this object its listener and loads it. The success callback then stores the view
 * that getView and onStart read. Disposal clears the view and destroys the banner on the main
 * thread.
 */
package com.cleversolutions.adapters.inmobi

import android.content.Context
import android.view.View
import com.cleversolutions.ads.mediation.ViewMediationAd
import com.cleversolutions.basement.ThreadDispatcher
import com.inmobi.ads.BannerAdEventListener
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.a_2
import com.inmobi.ads.b_2

/** The InMobi banner of a placement; its load is the bid, and the won bid shows it. */
internal class InMobiBannerUnit(
    private val placementId: Long,
    private val unit: InMobiBiddingUnit
) : ViewMediationAd(), InMobiBiddingUnit.BiddingAgent, BannerAdEventListener {

    private var banner: InMobiBanner? = null
    private var loadedView: View? = null

    override fun getView() = loadedView

    override fun startAd(context: Context, unit: InMobiBiddingUnit) {
        banner = InMobiBanner(context, placementId).also {
            it.layoutParams = createLayoutParams()
            it.setListener(this)
            it.load()
        }
    }

    // The won bid's content is the banner already loaded
    override fun onStart() {
        if (loadedView != null) notifyLoaded() else failLoad("Banner is not loaded")
    }

    override fun onAdLoadSucceeded(ad: InMobiBanner, info: a_2) {
        // The view is stored before the result is reported, so it is already set by the time the
        // unit hears of the load.
        loadedView = ad
        unit.onAgentResult(this, info)
    }

    override fun onAdLoadFailed(ad: InMobiBanner, status: b_2) {
        unit.onAgentResult(this, status)
    }

    override fun onAdClicked(ad: InMobiBanner) {
        notifyClicked()
    }

    override fun onDispose() {
        super.onDispose()
        loadedView = null
        // The reference is taken and nulled first, so a second dispose finds nothing and does not
        // destroy the banner again.
        val view = banner ?: return
        banner = null
        ThreadDispatcher.runOnMain { view.destroy() }
    }
}
