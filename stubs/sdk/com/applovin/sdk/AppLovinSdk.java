// Stand-in for the AppLovin (MAX) SDK: written from this project's calls alone.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.impl.sdk.CoreSdk;

/**
 * The SDK instance of the process: initialized once with the app's SDK key, it holds its core
 * (the internal settings).
 */
public final class AppLovinSdk {

    public static final String VERSION = "11.4.4";

    private static AppLovinSdk instance;

    private final CoreSdk coreSdk = new CoreSdk();
    private String sdkKey;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (context == null) throw new IllegalArgumentException("Context is null");
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    /** Records the SDK key and reports the result on the main looper; a second call only reports. */
    public void initialize(String sdkKey, InitListener listener) {
        if (this.sdkKey == null) this.sdkKey = sdkKey;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(true, "key " + this.sdkKey));
    }

    public boolean isInitialized() {
        return sdkKey != null;
    }

    public CoreSdk getCoreSdk() {
        return coreSdk;
    }

    public interface InitListener {
        void onSdkInitialized(boolean success, String message);
    }
}
