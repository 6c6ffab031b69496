package com.cleversolutions.ads.mediation

import org.json.JSONException
import org.json.JSONObject

/**
 * Ad source configuration read by mediation ads. optValue may throw for missing keys, while
 * optValueOr is declared to throw nothing.
 */
interface AdInfo {

    /**
     * Return Enabled value
     */
    fun getIsEnabled(): Boolean

    /**
     * Return NetworkName
     */
    fun getNetworkName(): String

    /**
     * Return PlacementId
     */
    fun getPlacementId(): String

    /**
     * Return Ad source data as JsonObject
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject

    /**
     * Value for the key; may throw IdNotFoundException
     */
    @Throws(IdNotFoundException::class, JSONException::class)
    fun <R> optValue(key: String, default: R): R

    /**
     * Value for the key with default and fallback values
     */
    fun <R> optValueOr(key: String, default: R, fallback: R): R

}
