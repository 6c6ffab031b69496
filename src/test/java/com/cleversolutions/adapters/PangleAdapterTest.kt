package com.cleversolutions.adapters

import com.cleversolutions.SdkTest
import android.widget.TextView
import com.cleversolutions.TestSupport
import com.cleversolutions.TestSupport.Recorder
import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.AdSize
import com.cleversolutions.internal.CASBannerInternal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PangleAdapterTest : SdkTest() {

    private val server = TestSupport.server()
    private val activity = TestSupport.activity()
    private val events = Recorder()

    @After
    fun stop() = server.stop()

    private fun manager(appId: String) = TestSupport.buildManager(activity, appId, server).also {
        it.getLoadCallbacksUnused().add(events)
    }

    @Test
    fun interstitialLoadsShowsAndCloses() {
        val manager = manager("test-pangle")
        manager.loadInterstitial()
        await { events.has("loaded Interstitial") }
        manager.showInterstitial(activity, events)
        await { events.has("closed") }
        assertEquals("Pangle", events.shown?.networkName)
    }

    @Test
    fun rewardedGrantsTheRewardOnCompletion() {
        val manager = manager("test-pangle")
        manager.loadRewarded()
        await { events.has("loaded Rewarded") }
        manager.showRewarded(activity, events)
        await { events.has("closed") }
        assertEquals(listOf("shown Pangle", "complete", "closed"), events.events.filter { !it.startsWith("loaded") })
    }

    @Test
    fun bannerShowsTheRenderedView() {
        val manager = manager("test-pangle")
        val banner = CASBannerInternal(activity, manager = manager, size = AdSize(300, 250))
        banner.adListener = events
        activity.setContentView(banner)
        banner.loadNextAd()
        await { events.has("shown Pangle") }
        assertEquals("Pangle", (banner.getChildAt(0) as TextView).text)
    }

    @Test
    fun unknownCodeIdsAnswerNoFill() {
        val manager = manager("test-pangle-nofill")
        manager.loadInterstitial()
        manager.loadRewarded()
        val banner = CASBannerInternal(activity, manager = manager, size = AdSize(320, 50))
        banner.adListener = events
        banner.loadNextAd()
        await { events.has("load failed Interstitial") && events.has("load failed Rewarded") && events.has("failed") }
        assertTrue(events.events.none { it.startsWith("loaded") || it.startsWith("shown") })
    }
}
