package com.cleversolutions

import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.NetworkRegistry
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.internal.AdsInternal
import com.cleversolutions.internal.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitializationTest : SdkTest() {

    @Test
    fun builderAppliesTheServersSettingsAndCachesThem() {
        val activity = TestSupport.activity()
        val server = TestSupport.server()
        try {
            // Providers keep the server's order, AdColony then Vungle. The banner refresh interval
            // of 20 reaches the global MobileAds settings.
            val manager = TestSupport.buildManager(activity, "demo-two-networks", server)
            assertEquals(listOf("AdColony", "Vungle"), manager.settings.providers.map { it!!.getNetworkName() })
            assertEquals(20, MobileAds.settings.bannerRefreshInterval)
            // The fetched settings are also cached under the app id: the entry is marked actual
            // and holds both providers.
            val cached = AdsInternal.loadCachedSettings(activity, "demo-two-networks")
            assertTrue(cached.actual)
            assertEquals(2, cached.providers.size)
        } finally {
            server.stop()
        }
    }

    @Test
    fun unknownAppIdStillCompletesWithTheOldSettings() {
        val activity = TestSupport.activity()
        val server = TestSupport.server()
        try {
            // buildManager still gets a successful initialization for an unknown id. The manager
            // has no providers, and the cache is not marked actual.
            val manager = TestSupport.buildManager(activity, "no-such-app", server)
            assertEquals(0, manager.settings.providers.size)
            assertFalse(AdsInternal.loadCachedSettings(activity, "no-such-app").actual)
        } finally {
            server.stop()
        }
    }

    @Test
    fun testModeAppliesDemoSettingsWithoutServer() {
        // With no server and test mode on, the providers are every name in NetworkRegistry, in the
        // registry's order.
        val manager = TestSupport.buildManager(TestSupport.activity(), "any", null, testMode = true)
        assertEquals(NetworkRegistry.allNames(), manager.settings.providers.map { it!!.getNetworkName() })
    }

    @Test
    fun initializeStartsTheSdkWithTheActivity() {
        val activity = TestSupport.activity()
        MobileAds.initialize(activity)
        // initialize records the activity asynchronously, hence the wait. The stored context is
        // the activity's application.
        await { AppState.activityOrNull === activity }
        assertSame(activity.application, AppState.context)
    }
}
