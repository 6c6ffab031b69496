package com.cleversolutions.adapters

import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** InMobi bids with the price of the ad its SDK loaded. */
@RunWith(RobolectricTestRunner::class)
class InMobiAdapterTest : BiddingNetworkTest("test-inmobi", "InMobi", "InMobi", 0.6, 3.0, 3.0)
