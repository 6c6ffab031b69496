package com.cleversolutions.adapters

import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MAX bids with the revenue per impression of the ad its SDK loaded, times 1000. */
@RunWith(RobolectricTestRunner::class)
class AppLovinAdapterTest : BiddingNetworkTest("test-applovin", "MAX", "AppLovin", 0.5, 4.0, 8.0)
