package com.cleversolutions.adapters

import android.app.Activity
import com.cleversolutions.TestSupport
import com.cleversolutions.TestSupport.Recorder
import com.cleversolutions.TestSupport.await
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.MediationManager2
import com.ironsource.environment.ContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceAdapterTest {

    private fun withManager(appId: String, test: (Activity, MediationManager2, Recorder) -> Unit) {
        val server = TestSupport.server()
        try {
            val activity = TestSupport.activity()
            val manager = TestSupport.buildManager(activity, appId, server)
            val events = Recorder()
            manager.getLoadCallbacksUnused().add(events)
            test(activity, manager, events)
        } finally {
            server.stop()
        }
    }

    @Test
    fun interstitialLoadsAndShows() = withManager("test-ironsource") { activity, manager, events ->
        manager.loadInterstitial()
        await { events.has("loaded Interstitial") }
        manager.showInterstitial(activity, events)
        await { events.has("closed") }
        assertEquals("IronSource", events.shown?.networkName)
    }

    @Test
    fun rewardedLoadsShowsAndRewards() = withManager("test-ironsource") { activity, manager, events ->
        manager.loadRewarded()
        await { events.has("loaded Rewarded") }
        manager.showRewarded(activity, events)
        await { events.has("closed") }
        assertEquals("IronSource", events.shown?.networkName)
        assertTrue(events.has("complete"))
    }

    @Test
    fun unknownInstanceIsNoFill() = withManager("test-ironsource-nofill") { _, manager, events ->
        manager.loadInterstitial()
        manager.loadRewarded()
        await { events.has("load failed Interstitial") && events.has("load failed Rewarded") }
        assertFalse(events.has("loaded"))
    }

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
