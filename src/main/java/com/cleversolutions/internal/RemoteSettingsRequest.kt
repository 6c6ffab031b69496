/*
 * Fetches remote settings for one manager on the IO thread and always reports back through
 * manager.updateSettings, with the parsed data or null. send checks the settingsServer setting and
 * posts this runnable. run turns any exception from fetch into a null update. fetch builds the
 * URL, reads the body, parses it with Gson and caches the raw JSON.
 */
package com.cleversolutions.internal

import android.util.Log
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.AdManagerImpl
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Fetches the manager's settings from the settings server named by the "settingsServer" setting
 * (a custom param or manifest meta-data), caches them and hands them back (null on failure).
 */
internal class RemoteSettingsRequest(
    private val manager: AdManagerImpl,
    private val enabledTypes: Int
) : Runnable {

    val isConnected: Boolean
        get() = ThreadDispatcher.isReady()

    /** False when no settings server is set, so nothing is sent. */
    fun send(): Boolean {
        if (MediationManager.settings?.get("settingsServer").isNullOrEmpty()) return false
        ThreadDispatcher.postOnIo(this)
        return true
    }

    override fun run() {
        manager.updateSettings(
            try {
                fetch()
            } catch (e: Throwable) {
                Log.w("CAS", "Remote settings request failed: $e")
                null
            }
        )
    }

    private fun fetch(): AdsSettingsData? {
        val server = MediationManager.settings?.get("settingsServer") ?: return null
        // Trailing slashes are trimmed so the path is not doubled: a server "host/" with enabled
        // types 7 gives "host/settings?app=<encoded id>&types=7&sdk=<version>".
        val url = server.trimEnd('/') + "/settings?app=" +
                URLEncoder.encode(manager.managerId, "UTF-8") +
                "&types=" + enabledTypes + "&sdk=" + MobileAds.getVersion()
        val con = URL(url).openConnection() as HttpURLConnection
        try {
            con.connectTimeout = AdsInternal.requestTimeout
            con.readTimeout = AdsInternal.requestTimeout
            // Any code other than 200 gives null, so the manager keeps its current settings.
            if (con.responseCode != HttpURLConnection.HTTP_OK) {
                Log.w("CAS", "Remote settings refused with code ${con.responseCode}")
                return null
            }
            val json = con.inputStream.bufferedReader().use { it.readText() }
            val data = Gson().fromJson(json, AdsSettingsData::class.java) ?: return null
            // Only a body that parsed is cached, and it is stored as the raw JSON text; with no
            // context the data is still returned but not cached.
            AppState.contextOrNull?.let { AdsInternal.saveCachedSettings(it, manager.managerId, json) }
            return data
        } finally {
            con.disconnect()
        }
    }
}
