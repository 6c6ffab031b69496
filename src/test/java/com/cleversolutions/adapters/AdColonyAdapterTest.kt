package com.cleversolutions.adapters

import com.cleversolutions.StandInTest
import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.AdSize
import com.cleversolutions.internal.CASBannerInternal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdColonyAdapterTest : StandInTest() {

    /**
     * The load and show are passed in as functions, so one sequence of waits serves both
     * fullscreen types.
     */
    private fun loadAndShow(load: () -> Unit, show: (Activity) -> Unit, type: String) {
        load()
        await { events.has("loaded $type") }
        show(activity)
        await { events.has("closed") }
        assertEquals("AdColony", events.shown?.networkName)
    }

    @Test
    fun interstitialLoadsAndShows() {
        val manager = manager("test-adcolony")
        loadAndShow(manager::loadInterstitial, { manager.showInterstitial(it, events) }, "Interstitial")
    }

    @Test
    fun rewardedLoadsShowsAndRewards() {
        val manager = manager("test-adcolony")
        loadAndShow(manager::loadRewarded, { manager.showRewarded(it, events) }, "Rewarded")
        // The rewarded show must also report completion, the reward callback.
        assertTrue(events.has("complete"))
    }

    @Test
    fun bannerLoadsIntoTheContainer() {
        val banner = CASBannerInternal(activity, manager = manager("test-adcolony"), size = AdSize(320, 50))
        banner.adListener = events
        activity.setContentView(banner)
        banner.loadNextAd()
        await { events.has("shown") }
        assertEquals("AdColony", events.shown?.networkName)
        // The container's first child is a ViewGroup whose first child is a TextView reading
        // "AdColony".
        val view = banner.getChildAt(0) as ViewGroup
        assertEquals("AdColony", (view.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun zonelessSettingsFailToLoad() {
        // These settings have no zone, so the interstitial load must end in a load failure.
        val manager = manager("test-adcolony-nofill")
        manager.loadInterstitial()
        await { events.has("load failed Interstitial") }
    }

    @Test
    fun bidWinsThenTheWonAdLoadsAndShows() {
        val manager = manager("test-adcolony-bid")
        loadAndShow(manager::loadInterstitial, { manager.showInterstitial(it, events) }, "Interstitial")
        assertTrue(server.notices().any { it.startsWith("win imp=") })
    }
}
