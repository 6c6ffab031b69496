package com.cleversolutions.adapters

import com.cleversolutions.TestSupport
import com.cleversolutions.TestSupport.Recorder
import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.AdType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse

/** The interstitial and rewarded paths of a network, through the manager as an app uses it. */
object FullscreenChecks {

    /** Loads the type from the app id's settings and shows it to its close; returns what was heard. */
    fun loadAndShow(appId: String, type: AdType, network: String): Recorder {
        val server = TestSupport.server()
        try {
            val activity = TestSupport.activity()
            val manager = TestSupport.buildManager(activity, appId, server)
            val events = Recorder()
            manager.getLoadCallbacks().add(events)
            if (type == AdType.Rewarded) manager.loadRewarded() else manager.loadInterstitial()
            await { events.has("loaded $type") }
            if (type == AdType.Rewarded) manager.showRewarded(activity, events)
            else manager.showInterstitial(activity, events)
            await { events.has("closed") }
            assertEquals(network, events.shown?.networkName)
            return events
        } finally {
            server.stop()
        }
    }

    /** Both types of the app id's settings fail to load and none loads. */
    fun noFill(appId: String) {
        val server = TestSupport.server()
        try {
            val manager = TestSupport.buildManager(TestSupport.activity(), appId, server)
            val events = Recorder()
            manager.getLoadCallbacks().add(events)
            manager.loadInterstitial()
            manager.loadRewarded()
            await { events.has("load failed Interstitial") && events.has("load failed Rewarded") }
            assertFalse(events.has("loaded"))
        } finally {
            server.stop()
        }
    }
}
