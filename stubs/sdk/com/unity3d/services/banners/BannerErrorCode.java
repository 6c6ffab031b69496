// Stand-in for the Unity Ads SDK (com.unity3d.ads, com.unity3d.services): written from this project's calls.
package com.unity3d.services.banners;

/** Why a banner did not load. */
public enum BannerErrorCode { NO_FILL, NOT_INITIALIZED, INVALID_SIZE }
