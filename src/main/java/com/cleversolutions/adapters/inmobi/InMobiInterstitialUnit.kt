/*
 * Loads an InMobi full-screen ad as a bid and reports each load outcome to the bidding unit. A won
 * bid counts as loaded only if the ad still says it is ready. startAd creates and loads the ad
 * with this object as its listener, and onStart, isReadyToShow and onShow all read that ad, so
 * startAd must run first. Display, click and reward callbacks become the shown, clicked and
 * completed notifications. A dismissal schedules disposal, which destroys the ad.
 */
package com.cleversolutions.adapters.inmobi

import android.content.Context
import com.cleversolutions.ads.mediation.BaseMediationAd
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.InterstitialAdEventListener
import com.inmobi.ads.a_2
import com.inmobi.ads.b_2

/** The InMobi full-screen ad of a placement, interstitial or rewarded; its load is the bid. */
internal class InMobiInterstitialUnit(
    private val placementId: Long,
    private val unit: InMobiBiddingUnit
) : BaseMediationAd(), InMobiBiddingUnit.BiddingAgent, InterstitialAdEventListener {

    private var interstitial: InMobiInterstitial? = null

    override fun startAd(context: Context, unit: InMobiBiddingUnit) {
        interstitial = InMobiInterstitial(context, placementId, this).also { it.load() }
    }

    // The won bid's content is the ad already loaded
    override fun onStart() {
        if (interstitial?.isReady() == true) notifyLoaded() else failLoad("Ad is not loaded")
    }

    override fun isReadyToShow() = super.isReadyToShow() && interstitial?.isReady() == true

    override fun onShow() {
        // The non-null assertion throws if startAd never ran or the ad was already disposed.
        interstitial!!.show()
    }

    override fun onAdLoadSucceeded(ad: InMobiInterstitial, info: a_2) {
        unit.onAgentResult(this, info)
    }

    override fun onAdLoadFailed(ad: InMobiInterstitial, status: b_2) {
        unit.onAgentResult(this, status)
    }

    override fun onAdDisplayed(ad: InMobiInterstitial) {
        notifyShown()
    }

    override fun onAdClicked(ad: InMobiInterstitial) {
        notifyClicked()
    }

    override fun onRewardsUnlocked(ad: InMobiInterstitial) {
        notifyCompleted()
    }

    override fun onAdDismissed(ad: InMobiInterstitial) {
        disposeLater()
    }

    override fun onDispose() {
        super.onDispose()
        interstitial?.destroy()
        interstitial = null
    }
}
