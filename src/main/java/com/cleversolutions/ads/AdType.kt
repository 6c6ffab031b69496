package com.cleversolutions.ads

/**
 * Ad formats. The flag is the format's bit in the enabled types mask and its code in bidding.
 */
enum class AdType(val flag: Int) {
    Banner(1),
    Interstitial(2),
    Rewarded(4),
    None(0)
}
