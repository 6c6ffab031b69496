/*
 * Loads and shows a Unity Ads full-screen ad for one placement id, and serves as its own load and
 * show listener. onStart posts a prepare, onPrepare calls UnityAds.load, and the load callbacks
 * become notifyLoaded or failLoad. onShow needs an activity that is not finishing, reports shown,
 * and then asks Unity to show. Show completion reports completed only for the COMPLETED state and
 * always schedules disposal.
 */
package com.cleversolutions.adapters.unity

import com.cleversolutions.ads.mediation.BaseMediationAd
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

class UnityInterstitialAdapter(private val placementId: String) : BaseMediationAd(),
    IUnityAdsLoadListener, IUnityAdsShowListener {

    override fun onPrepare() {
        UnityAds.load(placementId, this)
    }

    override fun onStart() {
        postPrepare()
    }

    override fun onShow() {
        val targetActivity = requiredActivity
        // Throwing leaves onShow before notifyShown, so nothing is reported as shown over a
        // closing activity.
        if (targetActivity.isFinishing) throw Exception("Target activity is finishing")
        // Shown is reported as soon as the show is requested, before Unity's own start callback,
        // which is ignored.
        notifyShown()
        UnityAds.show(targetActivity, placementId, this)
    }

    override fun onUnityAdsAdLoaded(placement: String?) {
        notifyLoaded()
    }

    override fun onUnityAdsFailedToLoad(
        placement: String?,
        error: UnityAds.UnityAdsLoadError?,
        message: String?
    ) {
        if (error == UnityAds.UnityAdsLoadError.NO_FILL) {
            failLoad("No Fill")
        } else {
            failLoad(message)
        }
    }

    override fun onUnityAdsShowStart(placement: String?) {

    }

    override fun onUnityAdsShowClick(placement: String?) {
        notifyClicked()
    }

    override fun onUnityAdsShowComplete(
        placement: String?,
        state: UnityAds.UnityAdsShowCompletionState?
    ) {
        if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
            notifyCompleted()
        }
        // Runs for skipped and completed shows alike, so the adapter is released after any
        // finished show.
        disposeLater()
    }

    override fun onUnityAdsShowFailure(
        placement: String?,
        error: UnityAds.UnityAdsShowError?,
        message: String?
    ) {
        // Failures for another placement, or with a missing error or message, are dropped without
        // any notification.
        if (placement == placementId && error != null && message != null) {
            // An INTERNAL_ERROR whose message contains "Show Invocation Timeout" is suppressed;
            // every other error is reported as the error name, a space, then the message.
            if (error != UnityAds.UnityAdsShowError.INTERNAL_ERROR
                || !message.contains("Show Invocation Timeout")
            ) {
                notifyShowFailed("${error.name} $message")
            }
        }
    }

}
