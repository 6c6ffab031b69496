/*
 * Loads a Pangle express banner for a bid and gives its rendered view to the mediation layer.
 * onStart builds an ad slot sized from the best size index and asks for one banner. The first ad
 * returned is rendered, with this unit as its listener. Only onRenderSuccess stores the view and
 * reports the load. Load and render failures both end in failLoad, and onDispose releases the view
 * and the ad.
 */
package com.cleversolutions.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.cleversolutions.ads.mediation.ViewMediationAd

internal class PangleBannerUnit(private val unitId: String, private val bid: String?) :
    ViewMediationAd(), TTNativeExpressAd.AdInteractionListener, TTAdNative.NativeExpressAdListener {

    private var adView: View? = null
    private var expressAd: TTNativeExpressAd? = null

    override fun getView() = adView

    override fun onStart() {
        AdSlot.Builder().setCodeId(unitId)
            .setNativeAdType(1)
            .setAdCount(1)
            .withBid(bid)
            .apply {
                // Index 2 asks for 300x250, and any other index falls back to 320x50.
                if (getBestSizeIndex() == 2) // 300x250
                    setExpressViewAcceptedSize(300f, 250f)
                else
                    setExpressViewAcceptedSize(320f, 50f)
            }
            .build().let {
                TTAdSdk.getAdManager().createAdNative(getContext()).loadBannerExpressAd(it, this)
            }
    }

    override fun onError(code: Int, message: String?) {
        // Code -16 passes 5 as the second failLoad argument and other codes pass -1. The text
        // joins message and code, so "timeout" with code 3 gives "timeout Code: 3", and a null
        // message prints as "null".
        failLoad(message + " Code: " + code, if (code == -16) 5f else -1f)
    }

    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
        // With a null or empty list nothing is rendered, and no result is reported from here.
        if (!ads.isNullOrEmpty()) {
            expressAd = ads[0].also {
                it.render()
                it.setExpressInteractionListener(this)
            }
        }
    }

    override fun onRenderSuccess(bannerView: View, width: Float, height: Float) {
        // The view is stored before notifyLoaded so getView returns it once loaded.
        adView = bannerView
        notifyLoaded()
    }

    override fun onRenderFail(view: View?, message: String?, code: Int) {
        // Render failures pass only the message, with no code and no second argument.
        failLoad(message)
    }

    override fun onAdClicked(view: View?, type: Int) {
        notifyClicked()
    }

    override fun onAdShow(view: View?, type: Int) {
    }

    override fun onAdDismiss() {
    }

    override fun onDispose() {
        super.onDispose()
        // Drops the view reference and destroys the loaded ad so a disposed unit holds neither.
        adView = null
        expressAd?.destroy()
        expressAd = null
    }
}
