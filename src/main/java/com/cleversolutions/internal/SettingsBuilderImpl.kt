/*
 * Collects the app's choices through chainable setters and turns them into a manager in build.
 * build attaches the context source first, because the meta-data read needs AppState's context. It
 * then publishes the merged settings to MediationManager before loadRemoteSettings is scheduled,
 * because that step reads keys such as settingsServer and disableServerUpdate.
 */
package com.cleversolutions.internal

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.MobileAds
import com.cleversolutions.ads.mediation.ContextSource
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.AdManagerImpl

/**
 * Collects the app's choices, then creates the manager and starts loading its settings.
 */
internal class SettingsBuilderImpl : MobileAds.SettingsBuilder {

    private var appId = ""
    private var isTestMode = false
    private var listener: OnInitializationListener? = null
    private val customParams = HashMap<String, String>()

    override fun setTimeout(maxSeconds: Int) = apply {
        // Zero or negative values are ignored; 30 becomes 30000 ms, which is the connect and read
        // timeout of the remote settings request.
        if (maxSeconds > 0) AdsInternal.requestTimeout = maxSeconds * 1000
    }

    override fun setInitializationListener(listener: OnInitializationListener?) = apply {
        this.listener = listener
    }

    override fun setAppId(appId: String?) = apply { this.appId = appId ?: "" }

    override fun setCustomParam(key: String, value: String) = apply { customParams[key] = value }

    override fun setTestMode(isTest: Boolean) = apply { isTestMode = isTest }

    /**
     * The app's manifest meta-data and the custom params (which win) become the settings that
     * adapters read with getMetaData. All ad types are enabled.
     */
    override fun build(source: ContextSource): AdManager {
        AppState.attach(source)
        // With the map plus operator the right side wins, so a custom param replaces a meta-data
        // entry with the same key.
        MediationManager.settings = readMetaData(AppState.contextOrNull) + customParams
        // 7 sets the banner, interstitial and rewarded flags (1, 2 and 4).
        val manager = AdManagerImpl(appId, 7, listener, isTestMode)
        AppState.schedule { manager.loadRemoteSettings() }
        return manager
    }

    private fun readMetaData(context: Context?): Map<String, String> {
        val result = HashMap<String, String>()
        try {
            val info = context?.packageManager?.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            val bundle = info?.metaData ?: return result
            // Values are stored as strings and null values are skipped, so an integer meta-data 1
            // becomes "1", the form disableServerUpdate is compared to.
            for (key in bundle.keySet()) bundle.get(key)?.let { result[key] = it.toString() }
        } catch (e: Throwable) {
            // A failure is logged and the entries read so far are returned.
            Log.e("CAS", "Catch Read meta-data:" + e.javaClass.name, e)
        }
        return result
    }
}
