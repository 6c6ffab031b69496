// Stand-in for the Unity Ads SDK (com.unity3d.ads, com.unity3d.services): written from this project's calls.
package com.unity3d.services.banners;

/** A banner's load error: its code and message. */
public class BannerErrorInfo {

    public final String errorMessage;
    public final BannerErrorCode errorCode;

    public BannerErrorInfo(String errorMessage, BannerErrorCode errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}
