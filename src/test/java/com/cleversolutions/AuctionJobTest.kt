package com.cleversolutions

import com.cleversolutions.TestSupport.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The bidding auction against the waterfall: AdColony and myTarget bid through the stand-in bid
 * server (1.0 above the floor each), Vungle's waterfall ad costs 0.5, or 5.0 in the second data.
 */
@RunWith(RobolectricTestRunner::class)
class AuctionJobTest : StandInTest() {

    private fun loadAndShow(appId: String) {
        val manager = manager(appId)
        manager.loadInterstitial()
        await { events.has("loaded Interstitial") }
        manager.showInterstitial(activity, events)
        await { events.has("closed") }
    }

    private fun notices(kind: String) = server.notices().filter { it.startsWith(kind) }

    @Test
    fun bidBeatsTheWaterfallClearsAboveItAndTheOtherBidderLoses() {
        loadAndShow("jobs-auction")
        // Cleared at the waterfall's 0.5 plus 10% of the gap to the bid of 1.0
        assertEquals(1, notices("win").size)
        assertTrue(notices("win")[0], notices("win")[0].endsWith("price=0.55"))
        assertTrue(notices("loss").toString(), notices("loss").any { it.endsWith("price=1 reason=102") })
        assertEquals("AdColony", events.shown!!.networkName)
        assertEquals(0.9, events.shown!!.price, 0.001)
    }

    @Test
    fun higherBidWinsWhateverItsPlace() {
        // AdColony's bid of 1.0 comes first, MAX's of 4.0 second
        loadAndShow("jobs-auction-order")
        assertEquals("MAX", events.shown!!.networkName)
        assertEquals(listOf("price=4 reason=102"), notices("loss").map { it.substringAfter("price=").let { p -> "price=$p" } })
    }

    @Test
    fun waterfallBeatsTheBidsWhichHearTheirLoss() {
        loadAndShow("jobs-auction-waterfall")
        assertEquals("Vungle", events.shown!!.networkName)
        assertEquals(emptyList<String>(), notices("win"))
        assertEquals(2, notices("loss").count { it.endsWith("price=5 reason=103") })
    }

    @Test
    fun noBidLeavesTheWaterfall() {
        server.setBidStep(0.0)
        loadAndShow("jobs-auction")
        assertEquals("Vungle", events.shown!!.networkName)
        assertEquals(emptyList<String>(), server.notices())
    }

    @Test
    fun bidTimeoutLeavesTheWaterfall() {
        // The bids answer after 6 s, past the bid timeout
        server.setBidDelay(6000)
        loadAndShow("jobs-auction")
        assertEquals("Vungle", events.shown!!.networkName)
        assertEquals(emptyList<String>(), notices("win"))
    }
}
