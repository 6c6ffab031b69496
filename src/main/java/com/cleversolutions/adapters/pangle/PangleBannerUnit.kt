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
                // Index 2 requests 300x250; every other index falls back to 320x50.
                if (getBestSizeIndex() == 2) // 300x250
                    setExpressViewAcceptedSize(300f, 250f)
                else
                    setExpressViewAcceptedSize(320f, 50f)
            }
            .build().let {
                val ad = TTAdSdk.getAdManager().createAdNative(getContext())
                ad.loadBannerExpressAd(it, this)
            }
    }

    override fun onError(i: Int, s: String?) {
        // Code -16 passes 5f to failLoad; every other code passes -1f.
        failLoad(s + " Code: " + i, if (i == -16) 5f else -1f)
    }

    override fun onNativeExpressAdLoad(jsonObject: List<TTNativeExpressAd>?) {
        // Only the first ad is used; loading completes when its render succeeds, not here.
        if (!jsonObject.isNullOrEmpty()) {
            expressAd = jsonObject[0].also {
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

    override fun onRenderFail(view: View?, s: String?, i: Int) {
        failLoad(s)
    }

    override fun onAdClicked(view: View?, i: Int) {
        notifyClicked()
    }

    override fun onAdShow(view: View?, i: Int) {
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
