package com.cleversolutions.adapters

import com.cleversolutions.StandInTest
import android.view.ViewGroup
import android.widget.TextView
import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.internal.CASBannerInternal
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The tests of a network that serves each type as a bidder: its bid (the price of the ad its SDK
 * loaded) wins the auction, the ad shows and the shown ad reports 90% of that price. The settings
 * of `<appId>` fill, those of `<appId>-nofill` name an unknown interstitial placement.
 */
abstract class BiddingNetworkTest(
    private val appId: String,
    private val shownName: String,
    private val sdkText: String,
    private val bannerCpm: Double,
    private val interstitialCpm: Double,
    private val rewardedCpm: Double
) : StandInTest() {

    private fun showAndClose(type: AdType, cpm: Double) {
        // The manager loads each type by itself once its settings apply
        val manager = manager(appId)
        await { events.has("loaded $type") }
        if (type == AdType.Interstitial) manager.showInterstitial(activity, events)
        else manager.showRewarded(activity, events)
        await { events.has("closed") }
        assertEquals(listOf("shown $shownName", "complete", "closed"), events.events.filter { !it.startsWith("load") })
        assertEquals(cpm * 0.9, events.shown!!.price, 1e-9)
    }

    @Test
    fun interstitialBidWinsLoadsAndShows() = showAndClose(AdType.Interstitial, interstitialCpm)

    @Test
    fun rewardedBidWinsLoadsShowsAndRewards() = showAndClose(AdType.Rewarded, rewardedCpm)

    @Test
    fun bannerBidWinsAndShowsTheSdkView() {
        val manager = manager(appId)
        val banner = CASBannerInternal(activity, manager = manager, size = AdSize(320, 50))
        banner.adListener = events
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(banner)
        banner.loadNextAd()
        await { events.has("shown") }
        assertEquals("shown $shownName", events.events.last())
        assertEquals(bannerCpm * 0.9, events.shown!!.price, 1e-9)
        val sdkView = banner.getChildAt(0) as ViewGroup
        assertEquals(sdkText, (sdkView.getChildAt(0) as TextView).text)
        banner.destroy()
        await { banner.childCount == 0 }
    }

    @Test
    fun unknownPlacementAnswersNoFill() {
        manager("$appId-nofill")
        await { events.has("load failed Interstitial") }
    }
}
