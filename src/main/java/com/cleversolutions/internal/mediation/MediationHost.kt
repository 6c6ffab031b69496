/*
 * Declares what mediation code needs from its host: an optional context, logging and registering
 * new ad units.
 */
package com.cleversolutions.internal.mediation

import android.content.Context
import com.cleversolutions.ads.mediation.BaseMediationAd

internal interface MediationHost {

    val context: Context?

    fun log(message: String, verbose: Boolean = false)

    fun log(message: String)

    fun addUnit(unit: BaseMediationAd)

}
