package com.cleversolutions.adapters

import android.view.ViewGroup
import android.widget.TextView
import com.cleversolutions.TestSupport
import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.internal.CASBannerInternal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MAX bids with the revenue of the ad its SDK loaded; the shown ad reports 90% of that price. */
@RunWith(RobolectricTestRunner::class)
class AppLovinAdapterTest {

    private val server = TestSupport.server()
    private val activity = TestSupport.activity()
    private val events = TestSupport.Recorder()

    @After
    fun stop() = server.stop()

    private fun manager(appId: String) = TestSupport.buildManager(activity, appId, server).also {
        it.getLoadCallbacksUnused().add(events)
    }

    private fun showAndClose(type: AdType, cpm: Double) {
        // The manager loads each type by itself once its settings apply
        val manager = manager("test-applovin")
        await { events.has("loaded $type") }
        if (type == AdType.Interstitial) manager.showInterstitial(activity, events)
        else manager.showRewarded(activity, events)
        await { events.has("closed") }
        assertEquals(listOf("shown MAX", "complete", "closed"), events.events.filter { !it.startsWith("load") })
        assertEquals(cpm * 0.9, events.shown!!.price, 1e-9)
    }

    @Test
    fun interstitialBidWinsLoadsAndShows() = showAndClose(AdType.Interstitial, 4.0)

    @Test
    fun rewardedBidWinsLoadsShowsAndRewards() = showAndClose(AdType.Rewarded, 8.0)

    @Test
    fun bannerBidWinsAndShowsTheSdkView() {
        val manager = manager("test-applovin")
        val banner = CASBannerInternal(activity, manager = manager, size = AdSize(320, 50))
        banner.adListener = events
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(banner)
        banner.loadNextAd()
        await { events.has("shown") }
        assertEquals("shown MAX", events.events.last())
        assertEquals(0.5 * 0.9, events.shown!!.price, 1e-9)
        val sdkView = banner.getChildAt(0) as ViewGroup
        assertEquals("AppLovin", (sdkView.getChildAt(0) as TextView).text)
        banner.destroy()
        await { banner.childCount == 0 }
    }

    @Test
    fun unknownAdUnitAnswersNoFill() {
        manager("test-applovin-nofill")
        await { events.has("load failed Interstitial") }
    }
}
