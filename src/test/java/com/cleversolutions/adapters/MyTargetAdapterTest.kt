/*
 * Checks the myTarget adapter through the mediation manager: interstitial, rewarded and banner
 * loads and shows, a slot that gives no fill, and a won bid. load and show each use a Recorder of
 * their own, so the load answer and the exact list of show events are asserted apart from each
 * other. The bidding test reads the win notice the adapter sent through the test server.
 */
package com.cleversolutions.adapters

import com.cleversolutions.StandInTest
import android.view.ViewGroup
import android.widget.TextView
import com.cleversolutions.TestSupport
import com.cleversolutions.TestSupport.Recorder
import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.internal.CASBannerInternal
import com.cleversolutions.internal.mediation.AdManagerImpl
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyTargetAdapterTest : StandInTest() {

    /** Builds the manager of the app id, loads an ad of the type and waits for the answer. */
    private fun load(appId: String, type: AdType): Pair<AdManagerImpl, Recorder> {
        // The recorder is added to the load callbacks, so it hears "loaded" or "load failed".
        val manager = TestSupport.buildManager(activity, appId, server)
        val events = Recorder()
        manager.getLoadCallbacks().add(events)
        if (type == AdType.Interstitial) manager.loadInterstitial() else manager.loadRewarded()
        // Returns on either answer, so the caller asserts which one came.
        await { events.has("loaded $type") || events.has("load failed $type") }
        return manager to events
    }

    /** Shows the loaded ad of the type and returns what the app heard. */
    private fun show(manager: AdManagerImpl, type: AdType): List<String> {
        val events = Recorder()
        if (type == AdType.Interstitial) manager.showInterstitial(activity, events)
        else manager.showRewarded(activity, events)
        await { events.has("closed") }
        return events.events
    }

    @Test
    fun interstitialLoadsAndShows() {
        val (manager, events) = load("test-mytarget", AdType.Interstitial)
        assertTrue(events.has("loaded Interstitial"))
        // Comparing the exact list catches extra or reordered events; an interstitial's show also
        // reports "complete".
        assertEquals(listOf("shown myTarget", "complete", "closed"), show(manager, AdType.Interstitial))
    }

    @Test
    fun rewardedLoadsShowsAndRewards() {
        val (manager, events) = load("test-mytarget", AdType.Rewarded)
        assertTrue(events.has("loaded Rewarded"))
        assertEquals(listOf("shown myTarget", "complete", "closed"), show(manager, AdType.Rewarded))
    }

    @Test
    fun bannerLoadsAndShowsItsView() {
        val manager = TestSupport.buildManager(activity, "test-mytarget", server)
        val events = Recorder()
        val banner = CASBannerInternal(activity, manager = manager, size = AdSize(320, 50))
        banner.adListener = events
        activity.setContentView(banner)
        banner.loadNextAd()
        await { events.has("shown") }
        assertEquals(listOf("shown myTarget"), events.events)
        // The creative sits one level down, inside the network's view group.
        val creative = (banner.getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        // The creative's text carries the size it was asked for, 320x50.
        assertEquals("myTarget 320x50", creative.text)
        banner.destroy()
    }

    @Test
    fun unknownSlotAnswersNoFill() {
        val (_, events) = load("test-mytarget-nofill", AdType.Interstitial)
        assertTrue(events.has("load failed Interstitial No Fill"))
        assertFalse(events.has("loaded"))
    }

    @Test
    fun wonBidSendsTheWinNoticeThenLoadsAndShowsTheAd() {
        val (manager, events) = load("test-mytarget-bidding", AdType.Interstitial)
        assertTrue(events.has("loaded Interstitial"))
        val notices = server.notices()
        // Exactly one notice is expected: the win.
        assertEquals(1, notices.size)
        // The impression id is 36 hex digits and dashes, and the price starts with 0.8. The notice
        // is also the failure message, so a mismatch shows it.
        assertTrue(notices[0], notices[0].matches(Regex("win imp=[-0-9a-f]{36} price=0\\.8.*")))
        assertEquals(listOf("shown myTarget", "complete", "closed"), show(manager, AdType.Interstitial))
    }
}
