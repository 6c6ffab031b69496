package com.cleversolutions.internal

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.NetworkRegistry
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.basement.Analytics
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.NetworkInfo
import com.google.gson.Gson

/**
 * The SDK's stored values, messages and timing.
 */
internal object AdsInternal {

    private const val CACHE_PREFIX = "settings_"

    var preferences: SharedPreferences? = null
        private set

    var privacy: String? = null
    var cancelNetLvl = 0

    /** Connect and read timeout of the settings request, in ms (the builder's setTimeout). */
    var requestTimeout = 10000

    /** Delay of the retry after a failed load, in ms. */
    const val loadTimeout = 30000L

    private val messages = mapOf(
        0 to "Internal error",
        2 to "No internet connection detected",
        3 to "No Fill",
        1001 to "Ad are not ready. You need to call Load ads or use automatic loading.",
        1002 to "Manager is disabled",
        1004 to "Reached cap for user",
        2001 to "Interval between impressions Ad has not yet passed",
        2002 to "Another ad is already showing",
        2003 to "Application is paused"
    )

    fun init(context: Context) {
        preferences = context.getSharedPreferences("com.cleversolutions.ads", Context.MODE_PRIVATE)
    }

    fun getMessage(code: Int): String = messages[code] ?: "Unknown error: $code"

    fun loadString(key: String): String = preferences?.getString(key, null) ?: ""

    /** Whether ads may load again by themselves. */
    fun isAllowed(settings: AdSettings) = settings.isAutoLoad

    fun defaultRetryDelay() = 10000L

    /** The waterfall load timeout is a fifth and the bid timeout a tenth of this, in ms. */
    fun getBaseInterval() = 50000L

    /** Bit 1 forbids avoiding the Android 8 ANR; read from the "flags" setting. */
    fun getFlags(): Int = MediationManager.settings?.get("flags")?.toIntOrNull() ?: 0

    fun logEvent(type: String, event: String, reason: String) {
        Analytics.sendEvent(event, Bundle().apply {
            putString("ad", type)
            putString("reason", reason)
        })
    }

    /** One source per network of the build, in registry order with falling prices. */
    fun createDemoSettings(): AdsSettingsData {
        val names = NetworkRegistry.allNames()
        val order = IntArray(names.size) { it }
        val prices = FloatArray(names.size) { (names.size - it).toFloat() }
        return AdsSettingsData().apply {
            providers = Array(names.size) { NetworkInfo(names[it], "", "DEMO") }
            Banner = order
            Interstitial = order
            Rewarded = order
            bEcpm = prices
            iEcpm = prices
            rEcpm = prices
        }
    }

    /** The settings last fetched for the app id, actual; or empty settings that are not. */
    fun loadCachedSettings(context: Context, managerId: String): AdsSettingsData {
        val json = cache(context).getString(CACHE_PREFIX + managerId, null) ?: return AdsSettingsData()
        return try {
            Gson().fromJson(json, AdsSettingsData::class.java).apply { actual = true }
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Read cached settings:" + e.javaClass.name, e)
            AdsSettingsData()
        }
    }

    fun saveCachedSettings(context: Context, managerId: String, json: String) {
        cache(context).edit().putString(CACHE_PREFIX + managerId, json).apply()
    }

    private fun cache(context: Context) =
        context.getSharedPreferences("com.cleversolutions.ads.settings", Context.MODE_PRIVATE)

    /** Integration details are logged for debuggable apps. */
    fun shouldLog(context: Context) =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun buildLog(context: Context): String {
        val names = NetworkRegistry.allNames()
        val mask = MediationManager.getAvailabilityMask()
        return "Integration of ${context.packageName} with SDK ${MobileAds.getVersion()}: " +
                names.filterIndexed { i, _ -> mask[i] == '1' }.joinToString()
    }
}
