/*
 * Process-wide entry point for the ads SDK. It holds the shared settings and default targeting,
 * and exposes the current ad manager from AppState. It starts initialization by posting an
 * InitializationTask for the given activity to the worker thread, so initialize returns at once
 * and the work runs later. It also creates settings builders.
 */
package com.cleversolutions.ads.android

import android.app.Activity
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.TargetingSettings
import com.cleversolutions.ads.mediation.ContextSource
import com.cleversolutions.basement.ThreadDispatcher
import com.cleversolutions.internal.AdSettingsImpl
import com.cleversolutions.internal.AppState
import com.cleversolutions.internal.InitializationTask
import com.cleversolutions.internal.SettingsBuilderImpl

object MobileAds {

    @JvmStatic
    val settings: AdSettings = AdSettingsImpl()
    @JvmStatic
    val defaultSettings = TargetingSettings()
    @JvmStatic
    val config get() = AppState.adManager

    @JvmStatic
    fun initialize(activity: Activity) {
        ThreadDispatcher.postOnWorker(InitializationTask(activity))
    }

    @JvmStatic
    fun getVersion(): String {
        return "2.7.3"
    }

    @JvmStatic
    fun createBuilder(): SettingsBuilder = SettingsBuilderImpl()

    /**
     * Fluent builder: each setter returns the builder so calls can be chained, and build turns the
     * collected values into an AdManager for the given context source.
     */
    interface SettingsBuilder {
        fun setTimeout(maxSeconds: Int): SettingsBuilder
        fun setInitializationListener(listener: OnInitializationListener?): SettingsBuilder
        fun setAppId(appId: String?): SettingsBuilder
        fun setCustomParam(key: String, value: String): SettingsBuilder
        fun setTestMode(isTest: Boolean): SettingsBuilder
        fun build(source: ContextSource): AdManager
    }
}
