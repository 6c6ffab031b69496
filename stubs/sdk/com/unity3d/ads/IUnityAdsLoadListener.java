// Stand-in for the Unity Ads SDK (com.unity3d.ads, com.unity3d.services): written from this project's calls.
package com.unity3d.ads;

/** Hears the result of UnityAds.load. */
public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
