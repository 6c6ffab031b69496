/*
 * Wraps one MAX fullscreen ad for an AppLovinBiddingUnit, and the rewarded flag chooses between
 * rewarded and interstitial. onStart clears the last result and starts a load. The MaxAdListener
 * callbacks record the loaded ad or the error, and pass load, show and click events on to the
 * mediation base. onShow gives the ad to the required activity, and hiding the ad schedules
 * disposal, which destroys the SDK object.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxFullscreenAd
import com.cleversolutions.ads.mediation.AdInfo
import com.cleversolutions.ads.mediation.BaseMediationAd

/** Loads and shows the MAX interstitial (or, for the subclass, rewarded) ad of the unit. */
internal open class MaxInterstitialAgent(
    private val unit: AppLovinBiddingUnit,
    private val rewarded: Boolean = false
) : BaseMediationAd(), AppLovinBiddingUnit.MaxAgent, MaxAdListener {

    private var fullscreenAd: MaxFullscreenAd? = null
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

    override fun onStart() {
        unit.configureRetries()
        // Clearing these first keeps getAd and getError from reporting the previous load.
        loadedAd = null
        loadError = null
        fullscreenAd = MaxFullscreenAd(unit.unitId, rewarded, unit.sdk).also {
            it.setListener(this)
            it.load()
        }
    }

    /**
     * Before onStart there is no fullscreenAd, so this is false.
     */
    override fun isReadyToShow() = super.isReadyToShow() && fullscreenAd?.isReady() == true

    override fun onShow() {
        fullscreenAd!!.show(requiredActivity)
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
        notifyShown()
    }

    override fun onAdClicked(ad: MaxAd) {
        notifyClicked()
    }

    override fun onAdHidden(ad: MaxAd) {
        disposeLater()
    }

    override fun onDispose() {
        super.onDispose()
        // The field is set to null after destroy, so a second dispose does nothing.
        fullscreenAd?.destroy()
        fullscreenAd = null
    }
}
