/*
 * Checks that Mintegral's bids win the auction and serve interstitial, rewarded and banner ads,
 * that a bid beaten by the waterfall is told of its loss, and that an unknown unit gives no bid.
 * Win and loss notices come from BidResponsed.sentNotices(), which keeps growing from test to
 * test. For that reason each test compares against a count or size taken before its own load, not
 * against absolute numbers.
 */
package com.cleversolutions.adapters

import com.cleversolutions.StandInTest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.AdSize
import com.cleversolutions.internal.CASBannerInternal
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.MBBannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MintegralAdapterTest : StandInTest() {

    /**
     * JUnit builds a new instance for each test method, so this count is taken before that test's
     * loads. That makes wins() > winsBefore mean the test's own auction sent at least one win
     * notice.
     */
    private val winsBefore = wins()

    /**
     * Each notice starts with its kind word. As the loss test shows, the bid's id is its second
     * space-separated word.
     */
    private fun wins() = BidResponsed.sentNotices().count { it.startsWith("win ") }

    @Test
    fun interstitialBidWinsLoadsByItsTokenAndShows() {
        val manager = manager("test-mintegral")
        manager.loadInterstitial()
        await { events.has("loaded Interstitial") }
        assertTrue(wins() > winsBefore)
        manager.showInterstitial(activity, events)
        await { events.has("closed") }
        assertEquals("Mintegral", events.shown?.networkName)
    }

    @Test
    fun rewardedBidWinsShowsAndRewards() {
        val manager = manager("test-mintegral")
        manager.loadRewarded()
        await { events.has("loaded Rewarded") }
        manager.showRewarded(activity, events)
        await { events.has("closed") }
        assertEquals("Mintegral", events.shown?.networkName)
        // indexOf gives -1 for a missing "complete", which falls outside the range and fails. For
        // example, with [loaded Rewarded, shown Mintegral, complete, closed], complete is at 2 and
        // closed is at 3, and 2 is in 0 until 3.
        assertTrue(events.events.indexOf("complete") in 0 until events.events.indexOf("closed"))
    }

    @Test
    fun bannerBidWinsAndShowsTheNetworksView() {
        val manager = manager("test-mintegral")
        val banner = CASBannerInternal(activity, manager = manager, size = AdSize(320, 50))
        banner.adListener = events
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(banner)
        banner.loadNextAd()
        // Waits until the show is reported and the network's view is the container's only child.
        await { events.has("shown Mintegral") && banner.childCount == 1 }
        val view = banner.getChildAt(0) as MBBannerView
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("Mintegral", (view.getChildAt(0) as TextView).text)
        banner.destroy()
        // Destroying takes the network's view out of the container, and the test waits for it.
        await { banner.childCount == 0 }
    }

    @Test
    fun bidBelowTheWaterfallHearsItsLoss() {
        // Each bid (0.50 to 1.99) loses to Vungle's waterfall ad of 5.0; how many auctions run varies
        val noticesBefore = BidResponsed.sentNotices().size
        val manager = manager("test-mintegral-loses")
        manager.loadInterstitial()
        await { events.has("loaded Interstitial") }
        // Dropping the notices from before the load keeps only this test's notices.
        val notices = BidResponsed.sentNotices().drop(noticesBefore)
        val lostBids = notices.filter { it.startsWith("loss ") }.map { it.split(" ")[1] }
        assertTrue(lostBids.isNotEmpty())
        // A list equal to its distinct copy means no bid was told of its loss twice.
        assertEquals(lostBids.distinct(), lostBids)
        assertTrue(notices.none { it.startsWith("win ") })
    }

    @Test
    fun unknownUnitAnswersNoBid() {
        val manager = manager("test-mintegral-nofill")
        manager.loadInterstitial()
        await { events.has("load failed Interstitial") }
        assertTrue(events.events.none { it.startsWith("loaded") })
    }
}
