package com.cleversolutions.ads

/**
 * Hears every change of an ad source's state in the manager.
 */
interface AdStatusListener {

    fun onStatus(ad: AdNetwork)
}
