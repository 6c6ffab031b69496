package com.cleversolutions.adapters

import com.cleversolutions.SdkTest
import android.app.Activity
import com.cleversolutions.TestSupport
import com.cleversolutions.ads.AdType
import com.cleversolutions.internal.mediation.MediationManager
import com.ironsource.environment.ContextProvider
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceAdapterTest : SdkTest() {

    @Test
    fun interstitialLoadsAndShows() {
        FullscreenChecks.loadAndShow("test-ironsource", AdType.Interstitial, "IronSource")
    }

    @Test
    fun rewardedLoadsShowsAndRewards() {
        val events = FullscreenChecks.loadAndShow("test-ironsource", AdType.Rewarded, "IronSource")
        assertTrue(events.has("complete"))
    }

    @Test
    fun unknownInstanceIsNoFill() = FullscreenChecks.noFill("test-ironsource-nofill")

    @Test
    fun trackerForwardsPauseAndResume() {
        val server = TestSupport.server()
        try {
            val controller = Robolectric.buildActivity(Activity::class.java).setup()
            TestSupport.buildManager(controller.get(), "test-ironsource", server)
            // Robolectric gives each test a new application while the adapter lives for the whole
            // JVM: start it again, so it registers its tracker with this application
            MediationManager.getMediation("IronSource")!!.initMain()
            val provider = ContextProvider.getInstance()
            controller.pause().resume()
            assertSame(controller.get(), provider.currentActiveActivity)
            controller.pause()
            assertNull(provider.currentActiveActivity)
            // Resumed again, as the app must not stay paused for the next tests
            controller.resume()
            assertSame(controller.get(), provider.currentActiveActivity)
        } finally {
            server.stop()
        }
    }
}
