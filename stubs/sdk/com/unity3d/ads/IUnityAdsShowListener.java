// Stand-in for the Unity Ads SDK (com.unity3d.ads, com.unity3d.services): written from this project's calls.
package com.unity3d.ads;

/** Hears a show of UnityAds.show: its start, clicks, end or failure. */
public interface IUnityAdsShowListener {
    void onUnityAdsShowStart(String placementId);

    void onUnityAdsShowClick(String placementId);

    void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state);

    void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message);
}
