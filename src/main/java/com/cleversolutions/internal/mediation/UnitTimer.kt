/*
 * A cancelable timeout for one RetryState. schedule marks the unit as loading and posts this timer
 * on the worker thread, and run marks the unit failed unless cancel or garbage collection cleared
 * the weak reference first.
 */
package com.cleversolutions.internal.mediation

import android.os.Handler
import com.cleversolutions.basement.Cancelable
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.AdsInternal
import java.lang.ref.WeakReference

internal class UnitTimer : Cancelable {

    private var unitRef: WeakReference<RetryState>? = null
    private var cancellableHandler: Handler? = null

    val cancelHandler: Handler?
        get() = cancellableHandler

    override fun attach(handler: Handler?) {
        cancellableHandler = handler
    }

    fun schedule(unit: RetryState, delay: Long) {
        unit.markLoading()
        unitRef = WeakReference(unit)
        ThreadDispatcher.scheduleOnWorker(AdsInternal.getBaseInterval() / delay, this)
    }

    override fun isActive(): Boolean = unitRef?.get() != null

    /**
     * Clearing the reference first makes a run that is already due do nothing, and removing
     * callbacks drops a pending one.
     */
    override fun cancel() {
        unitRef = null
        cancellableHandler?.removeCallbacks(this)
        attach(null)
    }

    override fun run() {
        unitRef?.get()?.markFailed()
    }

    fun isTracking(unit: RetryState): Boolean {
        return unitRef?.get() == unit
    }
}
