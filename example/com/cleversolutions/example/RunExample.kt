package com.cleversolutions.example

import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.nio.file.Paths
import java.time.Duration

/**
 * Runs the example app under Robolectric, its Android host, against the stand-in servers, until
 * its rewarded ad has closed (at most a minute). It prints what came back and checks nothing.
 */
@RunWith(RobolectricTestRunner::class)
class RunExample {

    @Test
    fun run() {
        val server = StandInServer.start(0, Paths.get("stubs/settings"))
        println("Stand-in servers at ${server.url()}")
        val intent = Intent().putExtra("server", server.url())
        val app = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 60000
        while (!app.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        server.stop()
    }
}
