package com.cleversolutions

import android.os.Bundle
import com.cleversolutions.TestSupport.Recorder
import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdStatusListener
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.basement.Analytics
import com.cleversolutions.internal.mediation.AdManagerImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Collections

/** The interstitial and rewarded jobs as an app uses them, through the stand-ins of two networks. */
@RunWith(RobolectricTestRunner::class)
class FullscreenJobTest : StandInTest() {

    /**
     * Runs after each test, so a cooldown or fallback set by one test cannot refuse or redirect
     * shows in the next.
     */
    @After
    fun resetSettings() {
        Analytics.handler = null
        MobileAds.settings.interstitialCooldown = 0
        MobileAds.settings.isInterstitialFallback = false
    }

    /**
     * The loaded event's text carries the type, so a rewarded load is not mistaken for an
     * interstitial one.
     */
    private fun loadAndShow(manager: AdManagerImpl, type: AdType) {
        if (type == AdType.Interstitial) manager.loadInterstitial() else manager.loadRewarded()
        await { events.has("loaded $type") }
        if (type == AdType.Interstitial) manager.showInterstitial(activity, events)
        else manager.showRewarded(activity, events)
        await { events.has("closed") }
    }

    @Test
    fun interstitialShowsTheHigherPricedNetworkAndReportsItsEvents() {
        val manager = manager("jobs-fullscreen")
        // The lists are synchronized because the listeners can add to them while the test thread
        // reads them.
        val statuses = Collections.synchronizedList(ArrayList<String>())
        manager.eventCallbacks.add(object : AdStatusListener {
            override fun onStatus(ad: AdNetwork) {
                statuses.add(ad.networkName)
            }
        })
        val analytics = Collections.synchronizedList(ArrayList<String>())
        // Each analytics event is recorded as "<ad> <action>", taken from the bundle's "ad" and
        // "action" strings.
        Analytics.handler = object : Analytics.EventListener {
            override fun onEvent(eventName: String, content: Bundle) {
                analytics.add(content.getString("ad") + " " + content.getString("action"))
            }
        }
        loadAndShow(manager, AdType.Interstitial)
        assertEquals("UnityAds", events.shown!!.networkName)
        // The shown price is 4.5, UnityAds' price in these settings, and UnityAds wins on it over
        // the other network.
        assertEquals(4.5, events.shown!!.price, 0.001)
        assertEquals("UnityAds", manager.getLastAdsInfo(AdType.Interstitial))
        assertTrue(statuses.contains("UnityAds"))
        assertTrue(analytics.containsAll(listOf("Interstitial TryShow", "Interstitial Closed")))
    }

    @Test
    fun waterfallPassesByLevelAndStopsBelowTheFloor() {
        // With 8 sources the first pass takes level 2 only: Unity Ads (1.0) loads first. The last
        // pass stops at Vungle (0.5), under that price, though it stands first in the waterfall.
        loadAndShow(manager("jobs-levels"), AdType.Interstitial)
        assertEquals("UnityAds", events.shown!!.networkName)
    }

    @Test
    fun rewardedRewardsOnceBeforeTheClose() {
        loadAndShow(manager("jobs-fullscreen"), AdType.Rewarded)
        // Load events are filtered out, so the list holds only show-side callbacks. The reward
        // ("complete") must come once, after shown and before closed.
        assertEquals(listOf("shown UnityAds", "complete", "closed"), events.events.filter { !it.startsWith("load") })
    }

    @Test
    fun cooldownRefusesTheNextInterstitial() {
        val manager = manager("jobs-fullscreen")
        loadAndShow(manager, AdType.Interstitial)
        // The cooldown is set after the first impression, so the very next show falls within 30
        // seconds of it and is refused with this message.
        MobileAds.settings.interstitialCooldown = 30
        val next = Recorder()
        manager.showInterstitial(activity, next)
        await { next.has("failed") }
        assertEquals(listOf("failed Interval between impressions Ad has not yet passed"), next.events)
    }

    @Test
    fun disabledTypeRefusesLoadAndShow() {
        val manager = manager("jobs-fullscreen")
        // Disabling the type refuses both paths: the load reports a load failure, and the show
        // reports a show failure, each with "Manager is disabled".
        manager.setEnabled(AdType.Interstitial, false)
        manager.loadInterstitial()
        await { events.has("load failed Interstitial") }
        val show = Recorder()
        manager.showInterstitial(activity, show)
        await { show.has("failed") }
        assertTrue(events.has("load failed Interstitial Manager is disabled"))
        assertEquals(listOf("failed Manager is disabled"), show.events)
    }

    @Test
    fun repeatedLoadWithoutNetworksFails() {
        // This app id has no networks, so two loads in a row must still end in a load failure
        // rather than leave the request waiting.
        val manager = manager("no-such-app")
        manager.loadInterstitial()
        manager.loadInterstitial()
        await { events.has("load failed Interstitial") }
    }

    @Test
    fun rewardedFallsBackToTheInterstitial() {
        // With fallback on, a loaded interstitial makes the rewarded type available, and
        // showRewarded shows Vungle's interstitial.
        MobileAds.settings.isInterstitialFallback = true
        val manager = manager("jobs-fallback")
        manager.loadInterstitial()
        await { events.has("loaded Interstitial") }
        assertTrue(manager.isAvailable(AdType.Rewarded))
        manager.showRewarded(activity, events)
        await { events.has("closed") }
        assertEquals("Vungle", events.shown!!.networkName)
    }

    @Test
    fun failingShowPassesToTheNextReadyAd() {
        val manager = manager("jobs-show-fails")
        manager.loadInterstitial()
        // The wait covers both the loaded event and availability, so the show below cannot start
        // before the ad counts as ready.
        await { events.has("loaded Interstitial") && manager.isAvailable(AdType.Interstitial) }
        // The waterfall's ad wins by price, but its network refuses a finishing activity
        val finishing = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The activity is finishing when it is handed to the show.
        finishing.finish()
        manager.showInterstitial(finishing, events)
        await { events.has("closed") }
        assertEquals("MAX", events.shown!!.networkName)
    }
}
