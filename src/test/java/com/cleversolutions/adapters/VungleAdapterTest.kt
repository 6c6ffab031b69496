/*
 * Checks Vungle's banner and MREC, interstitial and rewarded shows, a placement that gives no
 * fill, and a banner load that fails offline. All tests share the base class's activity and events
 * recorder. banner() makes the container the activity's content before loading, and findCreative
 * searches the view tree for the creative, so its depth inside the container doesn't matter.
 */
package com.cleversolutions.adapters

import com.cleversolutions.StandInTest
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.internal.CASBannerInternal
import com.cleversolutions.internal.mediation.AdManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VungleAdapterTest : StandInTest() {

    /** Puts a banner of the size in the activity and loads it. */
    private fun banner(manager: AdManagerImpl, size: AdSize) =
        CASBannerInternal(activity, manager = manager, size = size).also {
            it.adListener = events
            activity.setContentView(it)
            it.loadNextAd()
        }

    /**
     * Depth-first, in child order: returns the first TextView found, or null when the tree has
     * none.
     */
    private fun findCreative(view: View): TextView? = when (view) {
        is TextView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findCreative(view.getChildAt(it)) }
        else -> null
    }

    /** The network's creative of the asked size shows in the container. */
    private fun assertBannerShown(size: AdSize) {
        val container = banner(manager("test-vungle"), size)
        await { events.has("shown Vungle") }
        val creative = findCreative(container)!!
        assertEquals("Vungle", creative.text.toString())
        // The creative's minimum height must equal the asked size's height for this activity,
        // which shows the size reached the network.
        assertEquals(size.heightFor(activity), creative.minHeight)
    }

    @Test
    fun bannerShowsInTheContainer() = assertBannerShown(AdSize(320, 50))

    @Test
    fun mrecShowsInTheContainer() = assertBannerShown(AdSize(300, 250))

    /** Loads and shows the full-screen type: the app's events of the show, in order. */
    private fun show(type: AdType): List<String> {
        val manager = manager("test-vungle")
        val interstitial = type == AdType.Interstitial
        if (interstitial) manager.loadInterstitial() else manager.loadRewarded()
        await { events.has("loaded $type") }
        if (interstitial) manager.showInterstitial(activity, events) else manager.showRewarded(activity, events)
        await { events.has("closed") }
        // Load events are dropped, so the list holds only what the show reported.
        return events.events.filter { !it.startsWith("load") }
    }

    @Test
    fun interstitialShowsAndCloses() {
        // The mediation reports an interstitial's close as complete too
        assertEquals(listOf("shown Vungle", "closed"), show(AdType.Interstitial).filter { it != "complete" })
    }

    @Test
    fun rewardedShowsRewardsAndCloses() =
        assertEquals(listOf("shown Vungle", "complete", "closed"), show(AdType.Rewarded))

    @Test
    fun unknownPlacementFailsWithNoFill() {
        val manager = manager("test-vungle-nofill")
        manager.loadInterstitial()
        await { events.has("load failed Interstitial") }
        assertTrue(events.has("load failed Interstitial No Fill"))
    }

    @Test
    fun sdkOfflineErrorFailsTheBanner() {
        // The SDK finds no connection before the system tells the mediation
        val manager = manager("test-vungle")
        // Clearing the active network of Robolectric's shadow makes the device look offline, and
        // the load then fails with the SDK's own message.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        banner(manager, AdSize(320, 50))
        await { events.has("load failed Banner") }
        assertTrue(events.has("load failed Banner No internet connection detected"))
        assertFalse(events.has("shown"))
    }
}
