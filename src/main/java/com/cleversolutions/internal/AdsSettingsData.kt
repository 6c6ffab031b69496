package com.cleversolutions.internal

import com.cleversolutions.internal.mediation.NetworkInfo

/**
 * Mediation settings of an app id, as the settings server sends them (read with Gson by field
 * name). The type arrays hold indexes into providers, in waterfall order; the eCPM arrays line up
 * with providers.
 */
@Suppress("PropertyName")
class AdsSettingsData {
    var providers: Array<NetworkInfo?> = emptyArray()
    var Banner = IntArray(0)
    var Interstitial = IntArray(0)
    var Rewarded = IntArray(0)
    var bEcpm = FloatArray(0)
    var iEcpm = FloatArray(0)
    var rEcpm = FloatArray(0)

    /** True once the settings are applied; only actual settings create ad sources. */
    var actual = false

    var admob_app_id: String? = null
    var applovin_app_id: String? = null
    var ironsource_app_id: String? = null

    var userIP: String? = null
    var appName: String? = null

    /** Comma lists of IAB categories. */
    var appCategories: String? = null
    var blockedAdCategories: String? = null
    var privacy: String? = null
    var cancelNetLvl = 0

    /** Seconds; a negative value keeps the current interval. */
    var banner_refresh = -1
    var inter_delay = -1

    /** Bit flags: 1, 2, 4 ad events by type, 8 disables, 16 skipped shows, 32 ANR observer. */
    var collectAnalytics = 0
    var waterfallName: String? = null
}
