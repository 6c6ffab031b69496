package com.cleversolutions.basement

import android.os.Handler

/**
 * A job queued on a handler that can be cancelled while it waits.
 */
interface Cancelable : Runnable {

    /** The handler the job is queued on, or null once it is no longer queued. */
    fun attach(handler: Handler?)

    fun isActive(): Boolean

    fun cancel()
}
