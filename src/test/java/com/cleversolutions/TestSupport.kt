package com.cleversolutions

import android.app.Activity
import android.os.HandlerThread
import android.os.Looper
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.ads.mediation.ContextSource
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.AdManagerImpl
import org.junit.After
import standin.StandInServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths
import java.time.Duration
import java.util.Collections

/** Base of the tests: each ends once the work it started has settled. */
abstract class SdkTest {
    @After
    fun settleSdk() = TestSupport.settle()
}

/** Base of the tests against the stand-in servers: the app's activity and what it hears. */
abstract class StandInTest : SdkTest() {
    protected val server = TestSupport.server()
    protected val activity = TestSupport.activity()
    protected val events = TestSupport.Recorder()

    @After
    fun stopServer() = server.stop()

    /** The manager of the app id, whose load results the events record. */
    protected fun manager(appId: String): AdManagerImpl =
        TestSupport.buildManager(activity, appId, server).also { it.getLoadCallbacks().add(events) }
}

/** Helpers shared by the tests: the app's activity, the stand-in servers and waiting. */
object TestSupport {

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    fun source(activity: Activity) = object : ContextSource {
        override val contextOrNull get() = activity
        override val activityOrNull get() = activity
    }

    fun server(): StandInServer = StandInServer.start(0, Paths.get("stubs/settings"))

    /**
     * Lets the work a test started finish (the main looper's, the worker's and the IO thread's
     * queues, the networks' initialization), as Robolectric drops the loopers' queues when a test
     * ends: all must be idle at several checks in a row, since one thread's work may start another's.
     */
    fun settle() {
        ThreadDispatcher.isReady() // starts the SDK's worker and IO threads if no test has yet
        val loopers = Thread.getAllStackTraces().keys.filterIsInstance<HandlerThread>()
            .filter { it.name.startsWith("CASHandler") }.map { it.looper } + Looper.getMainLooper()
        var quietChecks = 0
        await {
            val quiet = loopers.all { shadowOf(it).isIdle } &&
                MediationManager.getMediations().values.none { it.state == 2 }
            quietChecks = if (quiet) quietChecks + 1 else 0
            quietChecks == 5
        }
    }

    /** Runs the main looper and lets time pass until the condition holds. */
    fun await(timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Builds the manager of the app id against the server, as an app does, and waits for it. */
    fun buildManager(activity: Activity, appId: String, server: StandInServer?, testMode: Boolean = false): AdManagerImpl {
        val events = Recorder()
        val builder = MobileAds.createBuilder().setAppId(appId).setTestMode(testMode)
            .setInitializationListener(events)
        server?.let {
            builder.setCustomParam("settingsServer", it.url())
            builder.setCustomParam("bidServer", it.url())
        }
        val manager = builder.build(source(activity)) as AdManagerImpl
        manager.getLoadCallbacks().add(events)
        await { events.has("init true") }
        return manager
    }

    /** Records every callback it hears, in order. */
    class Recorder : AdCallback, AdLoadCallback, OnInitializationListener {
        val events: MutableList<String> = Collections.synchronizedList(ArrayList())
        var shown: AdNetwork? = null

        fun has(event: String) = synchronized(events) { events.any { it.startsWith(event) } }

        override fun onShown(ad: AdNetwork) {
            shown = ad
            events.add("shown ${ad.networkName}")
        }

        override fun onShowFailed(message: String) {
            events.add("failed $message")
        }

        override fun onClicked() {
            events.add("clicked")
        }

        override fun onComplete() {
            events.add("complete")
        }

        override fun onClosed() {
            events.add("closed")
        }

        override fun onAdLoaded(type: AdType) {
            events.add("loaded $type")
        }

        override fun onAdFailedToLoad(type: AdType, error: String) {
            events.add("load failed $type $error")
        }

        override fun onInitialization(success: Boolean, error: String?) {
            events.add("init $success $error")
        }
    }
}
