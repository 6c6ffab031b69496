/*
 * Shared tests that a network's test class inherits by giving its app id, network name and banner
 * size; JUnit runs the four tests once for each subclass. Each network supplies checkBanner to
 * inspect its own view. "<appId>" must fill every type, and "<appId>-nofill" must fail every type.
 */
package com.cleversolutions.adapters

import android.view.View
import com.cleversolutions.StandInTest
import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.AdSize
import com.cleversolutions.internal.CASBannerInternal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The tests of a network that serves each type in the waterfall: `<appId>` fills every type,
 * `<appId>-nofill` names unknown placements.
 */
abstract class WaterfallNetworkTest(
    private val appId: String,
    private val network: String,
    private val bannerSize: AdSize
) : StandInTest() {

    /** Checks the network's view in the container, then what its destroy leaves. */
    protected abstract fun checkBanner(view: View, banner: CASBannerInternal)

    @Test
    fun interstitialLoadsShowsAndCloses() {
        val manager = manager(appId)
        manager.loadInterstitial()
        await { events.has("loaded Interstitial") }
        manager.showInterstitial(activity, events)
        await { events.has("closed") }
        // The recorder keeps the ad it was told was shown, so this checks which network served.
        assertEquals(network, events.shown?.networkName)
    }

    @Test
    fun rewardedGrantsTheRewardOnCompletion() {
        val manager = manager(appId)
        manager.loadRewarded()
        await { events.has("loaded Rewarded") }
        manager.showRewarded(activity, events)
        await { events.has("closed") }
        // Only load events are dropped, so this checks that the reward comes after the show and
        // before the close.
        assertEquals(listOf("shown $network", "complete", "closed"), events.events.filter { !it.startsWith("loaded") })
    }

    @Test
    fun bannerShowsTheNetworksView() {
        val banner = CASBannerInternal(activity, manager = manager(appId), size = bannerSize)
        banner.adListener = events
        activity.setContentView(banner)
        banner.loadNextAd()
        await { events.has("shown $network") }
        // The network's view is expected as the container's first child.
        checkBanner(banner.getChildAt(0), banner)
    }

    @Test
    fun unknownPlacementsAnswerNoFill() {
        val manager = manager("$appId-nofill")
        manager.loadInterstitial()
        manager.loadRewarded()
        val banner = CASBannerInternal(activity, manager = manager, size = AdSize(320, 50))
        banner.adListener = events
        banner.loadNextAd()
        // A banner's failure is heard as plain "failed", unlike the full-screen "load failed
        // <type>". The wait is for all three failures.
        await { events.has("load failed Interstitial") && events.has("load failed Rewarded") && events.has("failed") }
        // None of the three may load or show.
        assertTrue(events.events.none { it.startsWith("loaded") || it.startsWith("shown") })
    }
}
