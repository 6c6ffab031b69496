package com.cleversolutions.ads

/**
 * The app's own house ad, shown when no network has an ad. A tap opens [destinationURL].
 */
class LastPageAdContent(
    var headline: String = "",
    var adText: String = "",
    var destinationURL: String = ""
)
