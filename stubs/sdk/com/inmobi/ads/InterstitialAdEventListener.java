// Stand-in for the InMobi SDK: written from this project's calls alone.
package com.inmobi.ads;

/** Hears an interstitial's events, on the main looper. */
public interface InterstitialAdEventListener {
    void onAdLoadSucceeded(InMobiInterstitial ad, a_2 info);

    void onAdLoadFailed(InMobiInterstitial ad, b_2 status);

    void onAdDisplayed(InMobiInterstitial ad);

    void onAdClicked(InMobiInterstitial ad);

    void onRewardsUnlocked(InMobiInterstitial ad);

    void onAdDismissed(InMobiInterstitial ad);
}
