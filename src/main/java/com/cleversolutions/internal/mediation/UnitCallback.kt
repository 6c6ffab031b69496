/*
 * Callback through which an ad unit reports that it loaded or failed.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.BaseMediationAd

internal interface UnitCallback {

    fun onUnitLoaded(ad: BaseMediationAd)

    fun onUnitFailed(ad: BaseMediationAd)

}
