package com.cleversolutions.ads

/**
 * Load results of the manager's ad types.
 */
interface AdLoadCallback {

    fun onAdLoaded(type: AdType)

    fun onAdFailedToLoad(type: AdType, error: String)
}
