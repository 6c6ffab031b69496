package com.cleversolutions.internal.content

import com.cleversolutions.ads.AdNetwork

/**
 * Wraps an ad and reports its price reduced by 10%.
 * */
class DiscountedAd(private val wrapped: AdNetwork) : AdNetwork {
    override fun getPriority(): Int = wrapped.priority
    override fun getNetworkName(): String = wrapped.networkName
    override fun getPrice(): Double {
        // Priority 2 reports 0. Otherwise, for example, a price of 2.0 is reported as 1.8.
        return if (wrapped.priority == 2) 0.0
        else wrapped.price * 0.9
    }
}
