/*
 * Holds one network placement entry whose fields Gson maps from "net", "label", "settings" and
 * "lvl". settings is a JSON string that is parsed again on each read. Two entries are equal when
 * their network name and label match. optValue reads a typed field from settings, or returns the
 * caller's demo value when settings is "DEMO".
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.IdNotFoundException
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class NetworkInfo(
        @SerializedName("net")
        private val network: String = "",
        @SerializedName("label")
        val label: String = "",
        @SerializedName("settings")
        val settings: String = "",
        @SerializedName("lvl")
        val level: Int = 0,
) : AdInfo {

    override fun getNetworkName(): String = network

    // True when the settings hold the "DEMO" placeholder
    override fun getIsEnabled(): Boolean = settings == "DEMO"

    override fun getPlacementId(): String {
        // For example, network "AdMob" with label "b" gives "AdMob_b"; an empty label gives just
        // "AdMob".
        return if (label.isEmpty()) {
            getNetworkName()
        } else getNetworkName() + '_' + label
    }

    /**
     * The org.json constructor throws JSONException when settings is not valid JSON, including an
     * empty string.
     */
    override fun toJson(): JSONObject = JSONObject(settings)

    override fun equals(other: Any?): Boolean {
        val info = other as? NetworkInfo ?: return false
        // Settings and level are ignored, which matches hashCode.
        return getNetworkName() == info.getNetworkName() && label == info.label
    }

    override fun hashCode(): Int = 31 * getNetworkName().hashCode() + label.hashCode()

    override fun toString(): String {
        return if (settings.isEmpty()) "${getPlacementId()} with no data"
            else "${getPlacementId()} with $settings"
    }

    @Suppress("UNCHECKED_CAST")
    override fun <R> optValueOr(field: String, demo: R, defVal: R): R {
        // Any Throwable, such as invalid JSON or a missing field, returns defVal.
        return try {
            optValue(field, demo)
        } catch (th: Throwable) {
            defVal
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <R> optValue(field: String, demo: R): R {
        if (getIsEnabled()) return demo
        val raw = JSONObject(settings).opt(field)
        if (raw != null) {
            // The runtime type of demo picks the conversion. Numeric kinds accept numbers or
            // numeric strings, but only values above zero. For example, an Int demo with raw "15"
            // gives 15, while raw -1 gives null. Demo types not listed here always give null.
            val value = when (demo) {
                is String -> raw.toString().ifEmpty { null }
                is Int -> ((raw as? Int) ?: (raw as? Number)?.toInt() ?: raw.toString().toIntOrNull()).takeIf { it != null && it > 0 }
                is Long -> ((raw as? Long) ?: (raw as? Number)?.toLong() ?: raw.toString().toLongOrNull()).takeIf { it != null && it > 0L }
                is Float -> ((raw as? Float) ?: (raw as? Number)?.toFloat() ?: raw.toString().toFloatOrNull()).takeIf { it != null && it > 0.0f }
                is Double -> ((raw as? Double) ?: (raw as? Number)?.toDouble() ?: raw.toString().toDoubleOrNull()).takeIf { it != null && it > 0.0 }
                else -> null
            }
            if (value != null) return value as R
        }
        // A missing field, an empty string, an unconvertible value or a value of zero or less ends
        // up here.
        throw IdNotFoundException(field)
    }

    companion object
}
