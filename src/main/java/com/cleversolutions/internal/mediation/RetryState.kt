/*
 * Tracks a load state together with the earliest time the next attempt may run. Failures without a
 * fixed delay push the next attempt further back each time, up to a cap of 300000 ms.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.internal.AdsInternal

/**
 * state values set here: 0 idle, 2 loading, 4 failed. Retries stop at 4 or above.
 */
abstract class RetryState {
    var state = 0
        private set
    private var nextAttemptTime = 0L
    /**
     * The backoff step starts from the default and is never reset here, not even by reset or a
     * zero delay.
     */
    private var retryDelay = AdsInternal.defaultRetryDelay()

    val currentState get() = state

    fun setState(value: Int) {
        state = value
    }

    open fun canRetry(): Boolean {
        // Both conditions must hold: the state is below 4 and the scheduled time has passed.
        return state < 4 && nextAttemptTime < System.currentTimeMillis()
    }

    // A negative delay uses the growing retry delay, zero clears the state
    open fun scheduleRetry(delay: Long, failedState: Int) {
        if (delay < 0) {
            state = failedState
            nextAttemptTime = System.currentTimeMillis() + retryDelay
            // The step grows by a fifth each time, capped at 300000. Example: 10000 becomes 12000,
            // then 14400.
            retryDelay = kotlin.math.min(retryDelay + (retryDelay / 5), 300000L)
        } else if (delay > 0) {
            state = failedState
            nextAttemptTime = System.currentTimeMillis() + delay
        } else {
            state = 0
            nextAttemptTime = 0
        }
    }

    open fun reset() {
        state = 0
    }

    open fun markFailed() {
        state = 4
    }

    open fun markLoading() {
        state = 2
        // Sets the attempt time to now, so getElapsedTime measures from the start of loading.
        nextAttemptTime = System.currentTimeMillis()
    }

    fun getElapsedTime(): Long {
        // Before a future retry time is reached the result is negative; a time of 0 returns 0.
        return if (nextAttemptTime > 0L) System.currentTimeMillis() - nextAttemptTime else 0
    }
}
