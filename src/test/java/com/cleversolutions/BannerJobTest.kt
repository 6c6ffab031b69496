package com.cleversolutions

import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.CASBannerInternal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch

/** The banner job as an app uses it: a container in the activity filled by the networks' stand-ins. */
@RunWith(RobolectricTestRunner::class)
class BannerJobTest : StandInTest() {

    /**
     * Sets the recorder as listener and the container as the activity's content view, so the test
     * hears the shown and failed callbacks and can inspect the container's children.
     */
    private fun banner(appId: String): CASBannerInternal {
        val manager = TestSupport.buildManager(activity, appId, server)
        return CASBannerInternal(activity, manager = manager, size = AdSize(320, 50)).also {
            it.adListener = events
            activity.setContentView(it)
        }
    }

    @Test
    fun containerShowsTheBannerThenRefreshesIt() {
        val banner = banner("jobs-banner")
        banner.loadNextAd()
        await { events.has("shown") }
        assertEquals("Vungle", events.shown!!.networkName)
        val first = banner.getChildAt(0)
        // A second shown event means another ad replaced the first. The container must then still
        // hold exactly one child, and it must be a different view.
        await { events.events.count { it.startsWith("shown") } == 2 }
        assertEquals(1, banner.childCount)
        assertNotSame(first, banner.getChildAt(0))
    }

    @Test
    fun disabledPlacementReportsItsError() {
        val banner = banner("jobs-banner")
        // Disabling the banner type before the first load makes the load end in a show failure
        // with this message. No load event is recorded.
        banner.manager!!.setEnabled(AdType.Banner, false)
        banner.loadNextAd()
        await { events.has("failed") }
        assertEquals(listOf("failed Manager is disabled"), events.events)
    }

    @Test
    fun containerWhoseSizeChangedIsRefused() {
        val banner = banner("jobs-banner")
        banner.loadNextAd()
        // Once the worker has queued the container, its size changes
        val queued = CountDownLatch(1)
        // The latch blocks the test thread until the worker reaches this task, so the size change
        // follows work the worker had already taken.
        ThreadDispatcher.postOnWorker { queued.countDown() }
        queued.await()
        banner.size = AdSize(728, 90)
        // The ad still loads and becomes available, yet with the changed size it is neither
        // reported as shown nor added as a child.
        await { banner.manager!!.isAvailable(AdType.Banner) }
        assertFalse(events.has("shown"))
        assertEquals(0, banner.childCount)
    }

    @Test
    fun failedLoadReachesTheContainer() {
        banner("jobs-banner-nofill").loadNextAd()
        await { events.has("failed") }
        assertEquals(listOf("failed No Fill"), events.events)
    }

    @Test
    fun destroyDetachesTheBanner() {
        val banner = banner("jobs-banner")
        banner.loadNextAd()
        await { events.has("shown") }
        banner.destroy()
        // Removal of the child is awaited because destroy does not leave the container empty at
        // once.
        await { banner.childCount == 0 }
    }
}
