/*
 * Holds the process-wide ad settings in volatile fields, so a value written on one thread is seen
 * by readers on others. Every setter except setMuted and setDebugMode stores its value as given,
 * with no range check. Muting also tells the mediation manager. Debug mode is passed straight to
 * the manager and is not stored here.
 */
package com.cleversolutions.internal

import com.cleversolutions.ads.AdSettings
import com.cleversolutions.internal.mediation.MediationManager

/**
 * The process-wide ad settings.
 */
internal class AdSettingsImpl : AdSettings {

    @Volatile private var mainThreadOnly = false
    @Volatile private var interstitialCooldown = 0
    @Volatile private var interstitialFallback = false
    /**
     * Banners refresh every 30 seconds until the app changes this.
     */
    @Volatile private var bannerRefreshInterval = 30
    @Volatile private var config = 0
    @Volatile private var muted = false
    /**
     * Ads reload by themselves unless the app turns this off.
     */
    @Volatile private var autoLoad = true

    override fun isMainThreadOnly() = mainThreadOnly

    override fun setMainThreadOnly(mainThreadOnly: Boolean) {
        this.mainThreadOnly = mainThreadOnly
    }

    override fun getInterstitialCooldown() = interstitialCooldown

    override fun setInterstitialCooldown(seconds: Int) {
        interstitialCooldown = seconds
    }

    override fun isInterstitialFallback() = interstitialFallback

    override fun setInterstitialFallback(enabled: Boolean) {
        interstitialFallback = enabled
    }

    override fun getBannerRefreshInterval() = bannerRefreshInterval

    override fun setBannerRefreshInterval(seconds: Int) {
        bannerRefreshInterval = seconds
    }

    override fun getConfig() = config

    override fun setConfig(config: Int) {
        this.config = config
    }

    override fun isMuted() = muted

    /** Initialized networks hear the change. */
    override fun setMuted(muted: Boolean) {
        // An unchanged value returns early, so the mediation manager is not called for a no-op.
        if (this.muted == muted) return
        this.muted = muted
        MediationManager.updateMuteAdSounds(muted)
    }

    override fun isAutoLoad() = autoLoad

    override fun setAutoLoad(autoLoad: Boolean) {
        this.autoLoad = autoLoad
    }

    override fun setDebugMode(debug: Boolean) = MediationManager.setDebugMode(debug)
}
