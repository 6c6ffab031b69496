package com.cleversolutions.internal

import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * Receives the SDK's log lines and, once started, watches the main thread: when it does not
 * answer within [ANR_TIMEOUT] ms, the ANR is logged with the recent lines.
 */
class LogListener {

    @Volatile private var lastTick = 0L

    fun start() {
        val main = Handler(Looper.getMainLooper())
        val watchdog = Thread({
            while (true) {
                val sent = System.currentTimeMillis()
                main.post { lastTick = System.currentTimeMillis() }
                Thread.sleep(ANR_TIMEOUT)
                if (lastTick < sent) Log.w("CAS", "ANR detected after:\n" + Diagnostics.dump())
            }
        }, "CASWatchdog")
        watchdog.isDaemon = true
        watchdog.start()
    }

    fun onLog(message: String) {
        Diagnostics.record(message)
    }

    private companion object {
        const val ANR_TIMEOUT = 5000L
    }
}
