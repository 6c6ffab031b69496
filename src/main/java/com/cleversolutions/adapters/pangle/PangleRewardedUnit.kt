/*
 * Loads and shows a Pangle rewarded video for a bid. onStart asks for one ad, with orientation 2
 * for a landscape activity and 1 otherwise. The load callback hides the download bar, attaches
 * this unit as the listener, stores the ad and reports it loaded. onShow plays the ad on the
 * required activity. Video errors become show failures, completion is reported as completed, and
 * closing disposes the unit later.
 */
package com.cleversolutions.adapters.pangle

import android.content.res.Configuration
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.cleversolutions.ads.mediation.BaseMediationAd

internal class PangleRewardedUnit(private val unitId: String, private val bid: String?) :
    BaseMediationAd(), TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {

    private var rewardAd: TTRewardVideoAd? = null

    override fun onStart() {
        val activity = requiredActivity
        AdSlot.Builder().setCodeId(unitId)
            .setAdCount(1).setOrientation(
                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    2
                else
                    1
            ).withBid(bid).build().let {
                TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(it, this)
            }
    }

    override fun onError(code: Int, message: String?) {
        // Code -16 passes 5 as the second failLoad argument and other codes pass -1; a null
        // message shows up as "null" in the text.
        failLoad(message + " Code: " + code, if (code == -16) 5f else -1f)
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        rewardAd = ad.apply {
            // The download bar is hidden and the listener set before notifyLoaded reports the ad.
            setShowDownLoadBar(false)
            setRewardAdInteractionListener(this@PangleRewardedUnit)
        }
        notifyLoaded()
    }

    override fun onRewardVideoCached() {
    }

    override fun onShow() {
        // This runs only after a load has stored the ad; a null ad here throws.
        rewardAd!!.showRewardVideoAd(requiredActivity)
    }

    override fun onAdShow() {
        notifyShown()
    }

    override fun onVideoError() {
        // A playback error is reported as a show failure with a fixed message, and the SDK's own
        // details are not passed on.
        notifyShowFailed("Video error")
    }


    @Suppress("UNUSED_PARAMETER")
    override fun onRewardVerify(
        rewardVerify: Boolean, rewardAmount: Int, rewardName: String?,
        errorCode: Int, error: String?
    ) {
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

    /**
     * Skips are not reported, and the unit waits for onAdClose to dispose.
     */
    override fun onSkippedVideo() {
    }

}
