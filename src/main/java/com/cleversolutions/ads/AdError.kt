package com.cleversolutions.ads

import com.cleversolutions.internal.AdsInternal

/**
 * An error reported to a banner container, with the message of its code.
 */
class AdError(val code: Int) {

    val message: String
        get() = AdsInternal.getMessage(code)

    override fun toString() = message
}
