package com.cleversolutions.ads;

/**
 * Global ad settings of the process, read through MobileAds.settings.
 * Declared in Java so that Kotlin callers may use both the property and the function forms.
 */
public interface AdSettings {

    /** When true, the app callbacks are posted to the main thread. */
    boolean isMainThreadOnly();

    void setMainThreadOnly(boolean mainThreadOnly);

    /** Seconds between interstitial impressions; 0 disables the cooldown. */
    int getInterstitialCooldown();

    void setInterstitialCooldown(int seconds);

    /** A rewarded show falls back to an interstitial when no rewarded ad is ready. */
    boolean isInterstitialFallback();

    void setInterstitialFallback(boolean enabled);

    /** Seconds a banner stays before the next one replaces it; 0 disables the refresh. */
    int getBannerRefreshInterval();

    void setBannerRefreshInterval(int seconds);

    /** Tagged audience: 1 for children (no advertising ID), 0 otherwise. */
    int getConfig();

    void setConfig(int config);

    boolean isMuted();

    void setMuted(boolean muted);

    /** When true, ads load again by themselves after a failure, an enable or a close. */
    boolean isAutoLoad();

    void setAutoLoad(boolean autoLoad);

    void setDebugMode(boolean debug);
}
