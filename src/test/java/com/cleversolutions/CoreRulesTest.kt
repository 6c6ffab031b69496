package com.cleversolutions

import com.cleversolutions.ads.mediation.IdNotFoundException
import com.cleversolutions.internal.mediation.NetworkInfo2
import com.cleversolutions.internal.mediation.RetryState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest : SdkTest() {

    @Test
    fun retryDelayGrowsByAFifthUpToFiveMinutes() {
        val unit = object : RetryState() {}
        val waits = (1..25).map {
            unit.scheduleRetry(-1L, 3)
            -unit.getElapsedTime()
        }
        assertEquals(10000.0, waits[0].toDouble(), 50.0)
        assertEquals(12000.0, waits[1].toDouble(), 50.0)
        assertEquals(14400.0, waits[2].toDouble(), 50.0)
        assertEquals(300000.0, waits.last().toDouble(), 50.0)
        assertFalse(unit.canRetry())
        unit.scheduleRetry(0L, 3)
        assertEquals(0, unit.state)
        assertTrue(unit.canRetry())
    }

    @Test
    fun optValueConvertsByTheDemoTypeAndRefusesMissingValues() {
        val info = NetworkInfo2("Vungle", "v", """{"zone":"z1","slot":"12","floor":1.5,"empty":"","zero":0}""")
        assertEquals("z1", info.optValue("zone", "demo"))
        assertEquals(12, info.optValue("slot", 0))
        assertEquals(1.5, info.optValue("floor", 0.0), 0.0)
        for (key in listOf("empty", "zero", "absent")) {
            try {
                info.optValue(key, if (key == "zero") 1 else "demo")
                throw AssertionError("$key was accepted")
            } catch (expected: IdNotFoundException) {
            }
        }
        assertEquals("fallback", info.optValueOr("absent", "demo", "fallback"))
        assertEquals("demo", NetworkInfo2("Vungle", "", "DEMO").optValue("zone", "demo"))
    }
}
