package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.basement.ObserverList

/**
 * The mediation manager of one app id, as the app uses it.
 */
interface AdManager {

    val managerId: String

    /** Size of the banner checked by isAvailable. */
    val bannerSize: AdSize

    /** The app adds its AdLoadCallback here. */
    fun getLoadCallbacks(): ObserverList<AdLoadCallback>

    fun loadInterstitial()

    fun loadRewarded()

    fun showInterstitial(context: Activity, callback: AdCallback?)

    fun showRewarded(context: Activity, callback: AdCallback?)

    /** Shows the house ad of applyLastPageAd. */
    fun showLastPage(callback: AdCallback)

    fun showLastPageNow()

    /** Closes a house ad that is showing. */
    fun clearLastPage()

    fun applyLastPageAd(ad: LastPageAdContent?)

    fun setEnabled(type: AdType, enable: Boolean)

    fun isAvailable(type: AdType): Boolean

    /** Network of the last ad of the type shown, or empty. */
    fun getLastAdsInfo(type: AdType): String

    fun isEnabled(type: AdType): Boolean
}
