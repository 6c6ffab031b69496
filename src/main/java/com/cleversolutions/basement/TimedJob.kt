/*
 * Repeating task: run calls invoke while active and deactivates on a false result, and the
 * dispatcher queues it again with the same delay while isActive stays true.
 */
package com.cleversolutions.basement

import android.os.Handler
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base class for periodic task.
 * Invoke returns `true` if this action should be repeated.
 */
abstract class TimedJob : (() -> Boolean), Cancelable {

    private var handler: Handler? = null

    private val active = AtomicBoolean(true)

    final override fun attach(handler: Handler?) {
        this.handler = handler
        active.set(true)
    }

    final override fun isActive() = active.get()

    /**
     * getAndSet lets only the first cancel remove queued callbacks and drop the handler.
     */
    final override fun cancel() {
        if (active.getAndSet(false)) {
            handler?.removeCallbacks(this)
            handler = null
        }
    }

    override fun run() {
        if (active.get() && !invoke())
            active.set(false)
    }
}
