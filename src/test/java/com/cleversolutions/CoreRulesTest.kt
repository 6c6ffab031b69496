package com.cleversolutions

import com.cleversolutions.TestSupport.await
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.mediation.IdNotFoundException
import com.cleversolutions.ads.mediation.NetworkAdapter
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.basement.TimedJob
import com.cleversolutions.internal.mediation.NetworkInfo
import com.cleversolutions.internal.mediation.RetryState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest : SdkTest() {

    @Test
    fun retryDelayGrowsByAFifthUpToFiveMinutes() {
        val unit = object : RetryState() {}
        // Each pass schedules a retry and negates getElapsedTime. That value reads negative while
        // the retry lies ahead, so the result is the wait just set. It grows by a fifth each time:
        // 10000, 12000, 14400. 10000 × 1.2^n passes 300000 near n = 19, so the 25th wait is capped
        // at 300000.
        val waits = (1..25).map {
            unit.scheduleRetry(-1L, 3)
            -unit.getElapsedTime()
        }
        assertEquals(10000.0, waits[0].toDouble(), 50.0)
        assertEquals(12000.0, waits[1].toDouble(), 50.0)
        assertEquals(14400.0, waits[2].toDouble(), 50.0)
        assertEquals(300000.0, waits.last().toDouble(), 50.0)
        // After 25 scheduled retries the unit no longer allows another.
        assertFalse(unit.canRetry())
        // Scheduling with 0L returns the state to 0 and allows retries again.
        unit.scheduleRetry(0L, 3)
        assertEquals(0, unit.state)
        assertTrue(unit.canRetry())
    }

    @Test
    fun optValueConvertsByTheDemoTypeAndRefusesMissingValues() {
        // The JSON holds an empty string and a zero on purpose, so the test can check that both
        // count as missing.
        val info = NetworkInfo("Vungle", "v", """{"zone":"z1","slot":"12","floor":1.5,"empty":"","zero":0}""")
        assertEquals("z1", info.optValue("zone", "demo"))
        assertEquals(12, info.optValue("slot", 0))
        assertEquals(1.5, info.optValue("floor", 0.0), 0.0)
        // The type of the default picks the conversion: "12" becomes 12 for an Int default. An
        // empty string, a zero and an absent key each throw IdNotFoundException, whatever the
        // default's type.
        for (key in listOf("empty", "zero", "absent")) {
            try {
                info.optValue(key, if (key == "zero") 1 else "demo")
                throw AssertionError("$key was accepted")
            } catch (expected: IdNotFoundException) {
            }
        }
        // optValueOr returns its fallback where optValue would throw.
        assertEquals("fallback", info.optValueOr("absent", "demo", "fallback"))
        // With the settings text DEMO, optValue returns the demo default it was given.
        assertEquals("demo", NetworkInfo("Vungle", "", "DEMO").optValue("zone", "demo"))
    }

    @Test
    fun networkInfoIsOneKeyPerNetworkAndLabel() {
        // Equality and hashing follow the network name and label only, so differing JSON and last
        // arguments still make one set entry.
        val infos = hashSetOf(NetworkInfo("AdMob", "b", "{}", 1), NetworkInfo("AdMob", "b", "{\"id\":1}", 2))
        assertEquals(1, infos.size)
        assertNotEquals(NetworkInfo("AdMob", "b"), NetworkInfo("AdMob", "c"))
    }

    @Test
    fun verifierThrowingWithoutMessageFailsTheAdapter() {
        val adapter = object : NetworkAdapter("Broken") {
            override val versionAndVerify = "1.0"
            override val requiredVersion = "1.0"
            override fun initMain() = Unit
            // The exception has no message. validateBeforeInit must still return false and set the
            // adapter's state to 5.
            override fun getVerifyError(checkDependencies: Boolean): String = throw IllegalStateException()
        }
        assertFalse(adapter.validateBeforeInit())
        assertEquals(5, adapter.state)
    }

    @Test
    fun cancelledPeriodicJobStopsRepeating() {
        val runs = AtomicInteger()
        // The job cancels itself during its first run, even though it returns true. The 200 ms
        // sleep leaves room for more runs, so a count of 1 shows that the cancel held.
        val job = object : TimedJob() {
            override fun invoke(): Boolean {
                runs.incrementAndGet()
                cancel()
                return true
            }
        }
        ThreadDispatcher.scheduleOnWorker(20, job)
        await { runs.get() > 0 }
        Thread.sleep(200)
        assertEquals(1, runs.get())
        assertFalse(job.isActive())
    }

    @Test
    fun targetingSendsTheYearOfBirth() {
        // The year of birth lives in shared default settings. The finally block sets it back to 0
        // so no later test inherits 1990.
        MobileAds.defaultSettings.yearOfBirth = 1990
        try {
            assertEquals(1990, BidAgent.getTargetingJson().getInt("yob"))
        } finally {
            MobileAds.defaultSettings.yearOfBirth = 0
        }
    }
}
