package com.cleversolutions.adapters.applovin

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdView
import com.applovin.mediation.MaxError
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.ViewMediationAd
import com.cleversolutions.basement.ThreadDispatcher

/** Loads the MAX banner view of the unit, sized to the manager's banner. */
internal class MaxBannerAgent(private val unit: AppLovinBiddingUnit) :
    ViewMediationAd(), AppLovinBiddingUnit.MaxAgent, MaxAdListener {

    private var adView: MaxAdView? = null
    private var loadedAd: MaxAd? = null
    private var loadError: MaxError? = null
    private var unitData: AdInfo? = null

    override fun setUnitData(data: AdInfo?) {
        unitData = data
    }

    override fun getAd() = loadedAd

    override fun getError() = loadError

    // The network that filled the ad, when the unit found its data
    override fun getNetworkName() = unitData?.getNetworkName() ?: super.getNetworkName()

    // The view only once it holds an ad
    override fun getView(): View? = if (loadedAd != null) adView else null

    override fun onStart() {
        unit.configureRetries()
        loadedAd = null
        loadError = null
        // Views are made on the main thread
        ThreadDispatcher.runOnMain {
            adView = MaxAdView(unit.unitId, unit.sdk, getContext()).also {
                it.layoutParams = createLayoutParams()
                it.setListener(this)
                it.load()
            }
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        loadedAd = ad
        notifyLoaded()
    }

    override fun onAdLoadFailed(error: MaxError) {
        loadError = error
        failLoad(error.message)
    }

    override fun onAdDisplayed(ad: MaxAd) {
    }

    override fun onAdClicked(ad: MaxAd) {
        notifyClicked()
    }

    override fun onAdHidden(ad: MaxAd) {
    }

    override fun onDispose() {
        super.onDispose()
        val view = adView ?: return
        adView = null
        ThreadDispatcher.runOnMain { view.destroy() }
    }
}
