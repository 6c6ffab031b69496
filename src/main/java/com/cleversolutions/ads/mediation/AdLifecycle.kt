package com.cleversolutions.ads.mediation

/**
 * Waits for a network adapter's initialization.
 */
interface AdLifecycle {

    /** The adapter finished its initialization, with success or not (see its state). */
    fun onInitFinished(wrapper: NetworkAdapter)
}
