// Stand-in for the AppLovin (MAX) SDK: written from this project's calls alone.
package com.applovin.mediation;

/** Hears an ad's load and show events, on the main looper. */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdHidden(MaxAd ad);
}
