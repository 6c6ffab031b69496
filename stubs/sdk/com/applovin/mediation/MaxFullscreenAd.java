// Stand-in for the AppLovin (MAX) SDK: written from this project's calls alone.
package com.applovin.mediation;

import android.app.Activity;
import com.applovin.sdk.AppLovinSdk;

/**
 * An interstitial or rewarded ad of an ad unit. No user taps in this stand-in: a show displays
 * the ad, grants the reward of a rewarded ad and hides it by itself.
 */
public final class MaxFullscreenAd {

    private final String adUnitId;
    private final boolean rewarded;
    private final AppLovinSdk sdk;
    private MaxAdListener listener;
    private MaxAd ad;

    public MaxFullscreenAd(String adUnitId, boolean rewarded, AppLovinSdk sdk) {
        this.adUnitId = adUnitId;
        this.rewarded = rewarded;
        this.sdk = sdk;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Rewarded ads earn twice an interstitial's price. */
    public void load() {
        MaxDemand.request(sdk, adUnitId, rewarded ? 0.008 : 0.004, (ad, error) -> {
            this.ad = ad;
            MaxAdListener l = listener;
            if (l == null) return;
            if (ad != null) l.onAdLoaded(ad);
            else l.onAdLoadFailed(error);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void show(Activity activity) {
        MaxAd shown = ad;
        if (shown == null) throw new IllegalStateException("Ad is not ready");
        if (activity == null) throw new IllegalArgumentException("Activity is null");
        ad = null;
        MaxDemand.MAIN.post(() -> {
            if (listener != null) listener.onAdDisplayed(shown);
        });
        if (rewarded) MaxDemand.MAIN.postDelayed(() -> {
            if (listener instanceof MaxRewardedAdListener)
                ((MaxRewardedAdListener) listener).onUserRewarded(shown);
        }, 300);
        MaxDemand.MAIN.postDelayed(() -> {
            if (listener != null) listener.onAdHidden(shown);
        }, 500);
    }

    public void destroy() {
        ad = null;
        listener = null;
    }
}
