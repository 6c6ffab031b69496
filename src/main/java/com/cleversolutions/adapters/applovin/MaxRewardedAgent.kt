package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxRewardedAdListener

/** The MAX rewarded ad of the unit: an interstitial agent that also hears the reward. */
internal class MaxRewardedAgent(unit: AppLovinBiddingUnit) :
    MaxInterstitialAgent(unit, true), MaxRewardedAdListener {

    override fun onUserRewarded(ad: MaxAd) {
        notifyCompleted()
    }
}
