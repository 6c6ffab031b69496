// Stand-in for the InMobi SDK: written from this project's calls alone.
package com.inmobi.ads;

/** Hears a banner's events, on the main looper. */
public interface BannerAdEventListener {
    void onAdLoadSucceeded(InMobiBanner ad, a_2 info);

    void onAdLoadFailed(InMobiBanner ad, b_2 status);

    void onAdClicked(InMobiBanner ad);
}
