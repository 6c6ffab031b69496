/*
 * Loads and shows a Pangle full-screen video for a bid. onStart takes the required activity,
 * chooses orientation 2 for landscape or 1 otherwise, and requests the ad. The load callback keeps
 * the ad and reports it loaded. Showing needs that ad, which isReadyToShow checks. Interaction
 * callbacks report shown, completed and clicked, and closing disposes the unit later.
 */
package com.cleversolutions.adapters.pangle

import android.content.res.Configuration
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.cleversolutions.ads.mediation.BaseMediationAd

internal class PangleFullScreenUnit(private val unitId: String, private val bid: String?) :
    BaseMediationAd(), TTAdNative.FullScreenVideoAdListener, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    private var fullScreenAd: TTFullScreenVideoAd? = null

    override fun onDispose() {
        super.onDispose()
        // Clearing the ad makes isReadyToShow false after dispose.
        fullScreenAd = null
    }

    override fun onStart() {
        val activity = requiredActivity
        AdSlot.Builder().setCodeId(unitId)
            .setOrientation(
                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    2
                else
                    1
            ).withBid(bid).build().let {
                TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(it, this)
            }
    }

    override fun onError(code: Int, message: String?) {
        // Code -16 passes 5 as the second failLoad argument and any other code passes -1, with the
        // code added to the message.
        failLoad(message + " Code: " + code, if (code == -16) 5f else -1f)
    }

    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
        // The listener is attached before notifyLoaded so show callbacks reach this unit.
        fullScreenAd = ad.apply {
            setFullScreenVideoAdInteractionListener(this@PangleFullScreenUnit)
        }
        notifyLoaded()
    }

    override fun isReadyToShow(): Boolean {
        return super.isReadyToShow() && fullScreenAd != null
    }

    /**
     * Caching is not reported, because the load was already reported when the ad arrived.
     */
    override fun onFullScreenVideoCached() {
    }

    override fun onShow() {
        // This expects isReadyToShow to have been true; a null ad here throws.
        fullScreenAd!!.showFullScreenVideoAd(requiredActivity)
    }

    override fun onAdShow() {
        notifyShown()
    }

    override fun onVideoComplete() {
        // Video completion is reported as completed; onAdClose disposes and reports the close.
        notifyCompleted()
    }

    override fun onAdClose() {
        disposeLater()
    }

    override fun onAdVideoBarClick() {
        notifyClicked()
    }

    override fun onSkippedVideo() {
    }
}
