/*
 * Keeps one process-wide, lazily built map from network name to NetworkAdapter, filtered by the
 * "blockNets" setting and by whether each adapter can be created. getMediations builds that map on
 * its first call and caches it, and the lookup, mask, settings and bidding methods all go through
 * it. Other members read the cached field directly, so they do nothing until the map exists.
 * applySettings pushes app IDs, eCPM values and custom settings into adapters, and
 * buildBiddingRequest merges the JSON each adapter adds. Mute and debug changes go to initialized
 * adapters on the worker thread, and initSecondProcess empties the map for good.
 */
package com.cleversolutions.internal.mediation

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.NetworkRegistry
import com.cleversolutions.ads.mediation.NetworkAdapter
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.LogListener
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object MediationManager {

    var mediationKey = ""

    /**
     * Null until getMediations first builds it. Members that read this field directly see nothing
     * before then: hasNetwork returns false, and the loops skip every adapter.
     */
    private var mediations: ConcurrentHashMap<String, NetworkAdapter>? = null

    val networkNames: MutableList<String> = mutableListOf()

    /**
     * getMediations reads the "blockNets" entry once, as names separated by spaces, so it must be
     * set before the map is first built.
     */
    var settings: Map<String, String>? = null

    var enabled = true

    var debugMode: Boolean = false
        /**
         * Outside this object the value changes only through setDebugMode; initSecondProcess also
         * turns it off.
         */
        private set

    var demoAdMode: Boolean? = null

    var listener: LogListener? = null

    val requestCounter = AtomicLong(0)

    fun initEarlyNetworks() {
        // Only adapters marked isEarlyInit are initialized, and nothing happens if the map has not
        // been built yet.
        mediations?.forEach {
            if (it.value.isEarlyInit) {
                it.value.initialize()
            }
        }
    }

    fun updateMuteAdSounds(mute: Boolean) {
        // Each adapter's exception is caught on its own, so one failing adapter does not stop the
        // others from being notified.
        ThreadDispatcher.postOnWorker {
            mediations?.forEach {
                try {
                    if (it.value.isInitialized) {
                        it.value.onMuteAdSoundsChanged(mute)
                    }
                } catch (th: Throwable) {
                    Log.e("CAS", "Catch Build bidding request " + it.value.net + ":" + th.javaClass.name, th)
                }
            }
        }
    }

    fun getAvailabilityMask(): String {
        // Returns one character per registry name, in registry order, '1' if an adapter exists.
        // For example, three registered names where only the second has an adapter give "010". An
        // empty name is never stored, so it always gives '0'.
        val networks = getMediations()
        return String(NetworkRegistry.allNames().map {
            if (networks[it] == null) '0' else '1'
        }.toCharArray())
    }

    fun hasNetwork(net: String): Boolean {
        // This does not build the map, so it returns false before the first getMediations call.
        return mediations?.get(net) != null
    }

    fun getMediations(): Map<String, NetworkAdapter> {
        // The map is built only while the field is null and cached afterwards. Later changes to
        // settings or to the registry are not picked up.
        val localNetworks = mediations ?: run {
            val blockNets = settings?.get("blockNets")?.split(' ')
            val networks = ConcurrentHashMap<String, NetworkAdapter>()
            NetworkRegistry.allNames().forEach { net ->
                if (net.isEmpty()) return@forEach
                // Check for block network
                if (blockNets?.contains(net) == true) {
                    if (debugMode) Log.d("CAS", "Create [$net]: Network in black list")
                    return@forEach
                }
                // Gen adapter for network
                val adapter = AdapterResult.create(net)
                // Empty results are dropped silently, even in debug mode.
                if (adapter.isEmpty) return@forEach
                if (!adapter.isSupported) {
                    if (debugMode) Log.d("CAS", "Create [$net]: SDK Not Found")
                    return@forEach
                }
                // A supported result with no adapter instance falls through to the "Adapter Not
                // Found" log.
                adapter.adapter?.let {
                    networks[net] = it
                    return@forEach
                }
                if (debugMode) Log.d("CAS", "Create [$net]: Adapter Not Found")
            }

            if (debugMode) {
                Log.d("CAS", buildString {
                    append("Create mediation:")
                    networks.forEach {
                        append("\n - ")
                        append(it.key)
                        append(": ")
                        // Errors reading the version are swallowed so the rest of the debug
                        // listing still prints.
                        try {
                            append(it.value.versionAndVerify)
                        } catch (th: Throwable) {
                        }
                    }
                })
            }
            return networks.also { mediations = it }
        }
        return localNetworks
    }

    fun setDebugMode(debug: Boolean) {
        // Setting the same value again neither logs nor notifies adapters.
        if (debugMode == debug) return
        Log.w("CAS", "Native debug mode changed to " + debug)
        debugMode = debug
        ThreadDispatcher.postOnWorker {
            mediations?.forEach {
                try {
                    if (it.value.isInitialized) {
                        it.value.onDebugModeChanged(debug)
                    }
                } catch (th: Throwable) {
                    Log.e("CAS", "Catch Build bidding request " + it.value.net + ":" + th.javaClass.name, th)
                }
            }
        }
    }

    fun applySettings(info: NetworkInfo, adsData: AdsSettingsData, index: Int) {
        // Find network registered in current build
        val adapter = getMediation(info.getNetworkName()) ?: return

        // Apply application Id
        if (adapter.appID.isEmpty()) {
            // Only an adapter whose appID is still empty gets one, so the first value assigned is
            // kept. Networks not listed here keep their empty ID.
            val appId: String? = when (adapter.net) {
                "AdMob" -> adsData.admob_app_id
                "AppLovin" -> adsData.applovin_app_id
                "MAX" -> adsData.applovin_app_id
                "IronSource" -> adsData.ironsource_app_id
                else -> null
            }
            if (appId != null) adapter.appID = appId
        }

        // Take ECPM for 3 ad type by priority:
        for (type in 0..2) applyEcpm(adapter, type, adsData, index)

        try {
            // Apply custom settings
            adapter.prepareSettings(info)
        } catch (e: Throwable) {
            if (debugMode) Log.d("CAS", "Apply settings [${info.getPlacementId()}] with error: $e")
        }
    }

    private fun applyEcpm(adapter: NetworkAdapter, type: Int, data: AdsSettingsData, index: Int) {
        val array = when (type) {
            0 -> data.bEcpm
            1 -> data.iEcpm
            2 -> data.rEcpm
            else -> return
        }
        // An index past the array end, or a value of zero or less, leaves the stored eCPM
        // unchanged. For example, a stored 0 and a value of 2.0 give 2.0, and a later value of 4.0
        // gives 3.0.
        if (index >= array.size) return
        val value = array[index]
        if (value > 0f) {
            val isDefault = adapter.adTypeECPM[type] == 0f
            // Average with the previous value when one is already set
            adapter.adTypeECPM[type] = if (isDefault) value else ((adapter.adTypeECPM[type] + value) * 0.5f)
        }
    }

    fun getMediation(net: String): NetworkAdapter? {
        return getMediations()[net]
    }

    fun buildBiddingRequest(settings: JSONObject, format: AdType): JSONObject {
        val networks = getMediations()
        val adNetworks = JSONObject()
        // Every adapter writes its entries into the same adNetworks object. Failures are logged
        // and skipped.
        networks.forEach {
            try {
                it.value.buildBiddingRequest(settings, format, adNetworks)
            } catch (th: Throwable) {
                Log.e("CAS", "Catch Build bidding request " + it.value.net + ":" + th.javaClass.name, th)
            }
        }
        // Returns an empty object when no adapter added anything; otherwise the entries are
        // wrapped under "adNetworks".
        if (adNetworks.length() == 0) return adNetworks
        return JSONObject().put("adNetworks", adNetworks)
    }

    fun initSecondProcess(context: Context) {
        demoAdMode = true
        if (debugMode) {
            Log.d(
                "CAS",
                "Second process initialized!\nThe second process could be created by services " +
                        "such as Yandex App Metric.\nThe code in the Application.onCreate() method " +
                        "runs for each processes.\nMake sure the third party libraries is only " +
                        "initialized in the main process."
            )
        }
        debugMode = false
        // This builds the map if needed, notifies each adapter, then clears it. Because the
        // cleared map is not null, getMediations returns an empty map from then on.
        getMediations().forEach {
            try {
                it.value.onInitSecondProcess(context)
            } catch (th: Throwable) {
                Log.e("CAS", "Catch Init second process " + it.value.net + ":" + th.javaClass.name, th)
            }
        }
        mediations?.clear()
    }
}
