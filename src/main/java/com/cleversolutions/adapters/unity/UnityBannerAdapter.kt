/*
 * Wraps a Unity Ads BannerView as a view-based mediation ad. onPrepare builds the banner, or
 * reuses the existing one, sized from getAdSize and loads it with this adapter as its listener.
 * Unity callbacks then become notifyLoaded, notifyClicked or failLoad. The banner field is shared
 * by loading, getView and disposal: on dispose or a failed load it is passed to invokeOnTarget and
 * nulled, so the next onPrepare creates a fresh view.
 */
package com.cleversolutions.adapters.unity

import android.view.View
import com.cleversolutions.ads.mediation.ViewMediationAd
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import com.unity3d.services.core.properties.ClientProperties

class UnityBannerAdapter(private val placement: String) : ViewMediationAd(), BannerView.IListener {

    var banner: BannerView? = null

    override fun releaseTarget(target: Any) {
        super.releaseTarget(target)
        // Only BannerView targets are destroyed here; other target types get only the base
        // release.
        if (target is BannerView) target.destroy()
    }

    override fun onDispose() {
        super.onDispose()
        invokeOnTarget(banner)
        banner = null
    }

    override fun getView(): View? = banner

    override fun onPrepare() {
        // Reuses a banner kept from an earlier prepare, so repeated loads do not stack new views.
        val banner = banner ?: BannerView(
            getActivity(),
            placement,
            UnityBannerSize(getAdSize().width, getAdSize().height)
        )
            .also { this.banner = it }
        banner.setListener(this)
        banner.load()
    }

    override fun onStart() {
        // Reports loaded right away when an ad is already available; otherwise it schedules a new
        // prepare.
        if (isAvailable()) notifyLoaded() else postPrepare()
    }

    override fun onBannerClick(unityBannerView: BannerView?) {
        notifyClicked()
    }

    override fun onBannerLeftApplication(unityBannerView: BannerView?) {

    }

    override fun onBannerFailedToLoad(unityBannerView: BannerView?, bannerErrorInfo: BannerErrorInfo?) {
        // The failed view is handed off and forgotten before the failure is reported, so a retry
        // builds a new banner.
        invokeOnTarget(banner)
        banner = null
        when {
            bannerErrorInfo == null -> {
                failLoad("Unknown error")
            }
            bannerErrorInfo.errorCode == BannerErrorCode.NO_FILL -> {
                failLoad("No Fill")
            }
            else -> {
                // Only this generic branch passes the extra 120f argument to failLoad, and its
                // message joins the Unity error code name and the error message.
                failLoad("${bannerErrorInfo.errorCode.name}: ${bannerErrorInfo.errorMessage}", 120f)
            }
        }
    }

    override fun onBannerLoaded(unityBannerView: BannerView?) {
        notifyLoaded()
    }

    override fun showAd() {
        // Points Unity's client properties at the current activity before the base show logic
        // runs.
        ClientProperties.setActivity(getActivity())
        super.showAd()
    }

}
