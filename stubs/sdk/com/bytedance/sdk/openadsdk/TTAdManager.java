// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): written from this project's calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Creates the ad loaders. */
public final class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
