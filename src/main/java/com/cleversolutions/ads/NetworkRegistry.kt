package com.cleversolutions.ads

/**
 * Names of the networks that have an adapter in this SDK, each found as
 * com.cleversolutions.adapters.<Name>Adapter.
 */
object NetworkRegistry {

    private val names = listOf(
        "AdColony", "AppLovin", "MAX", "InMobi", "IronSource", "Mintegral",
        "myTarget", "Pangle", "Tapjoy", "UnityAds", "Vungle"
    )

    fun allNames(): List<String> = names
}
