/*
 * Checks Tapjoy's full-screen ads through FullscreenChecks: the interstitial and the rewarded ad
 * of "test-tapjoy" load and show under the name "Tapjoy", and "test-tapjoy-nofill" gives no fill.
 */
package com.cleversolutions.adapters

import com.cleversolutions.SdkTest
import com.cleversolutions.ads.AdType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TapjoyAdapterTest : SdkTest() {

    @Test
    fun interstitialLoadsAndShows() {
        FullscreenChecks.loadAndShow("test-tapjoy", AdType.Interstitial, "Tapjoy")
    }

    // The placement reports no reward, so only shown and closed are heard
    @Test
    fun rewardedLoadsAndShows() {
        FullscreenChecks.loadAndShow("test-tapjoy", AdType.Rewarded, "Tapjoy")
    }

    @Test
    fun unknownPlacementIsNoFill() = FullscreenChecks.noFill("test-tapjoy-nofill")
}
