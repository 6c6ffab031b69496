package com.cleversolutions.ads

/**
 * Events of one ad impression.
 */
interface AdCallback {

    /** The ad is shown; the price of the given ad is its value for this impression. */
    fun onShown(ad: AdNetwork)

    fun onShowFailed(message: String)

    fun onClicked()

    /** The user earned the reward of a rewarded ad. */
    fun onComplete()

    fun onClosed()
}
