// Stands in for the IronSource SDK in demand-only mode: interstitials and rewarded videos loaded
// and shown by instance id, reported to the registered listeners on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class IronSource {

    public static final String SDK_VERSION = "7.1.0";

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile String appKey;
    private static volatile ISDemandOnlyInterstitialListener interstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener rewardedListener;
    // Instance ids holding a loaded ad, per format
    private static final Set<String> readyInterstitials = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> readyRewarded = Collections.synchronizedSet(new HashSet<>());

    private IronSource() {
    }

    /** Starts the SDK for the app key; an empty key leaves it uninitialized. */
    public static void initISDemandOnly(Context context, String appKey) {
        if (appKey != null && !appKey.isEmpty()) IronSource.appKey = appKey;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void onResume(Activity activity) {
        ContextProvider.getInstance().updateActivity(activity);
    }

    public static void onPause(Activity activity) {
        ContextProvider.getInstance().onPause(activity);
    }

    /** Null when the instance can fill: the SDK is started and the id is a numbered instance. */
    private static IronSourceError loadError(String instanceId) {
        if (appKey == null) return new IronSourceError(508, "Init not called");
        // Any all-digit instance id fills here without a network request, while IronSource's fill
        // comes from its servers.
        if (instanceId == null || !instanceId.matches("\\d+"))
            return new IronSourceError(509, "No ads to show for instance " + instanceId);
        return null;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        final IronSourceError error = loadError(instanceId);
        main.post(() -> {
            ISDemandOnlyInterstitialListener listener = interstitialListener;
            if (error == null) readyInterstitials.add(instanceId);
            if (listener == null) return;
            if (error == null) listener.onInterstitialAdReady(instanceId);
            else listener.onInterstitialAdLoadFailed(instanceId, error);
        });
    }

    /** Plays the loaded ad once: opened, then closed, as no one taps in the ad. */
    public static void showISDemandOnlyInterstitial(String instanceId) {
        // Nothing is drawn here: opened and closed are only posted, unlike IronSource, which shows
        // the ad full screen until the user closes it.
        final boolean ready = readyInterstitials.remove(instanceId);
        main.post(() -> {
            ISDemandOnlyInterstitialListener listener = interstitialListener;
            if (listener == null) return;
            if (!ready) {
                listener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                return;
            }
            listener.onInterstitialAdOpened(instanceId);
            main.post(() -> listener.onInterstitialAdClosed(instanceId));
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        final IronSourceError error = loadError(instanceId);
        main.post(() -> {
            ISDemandOnlyRewardedVideoListener listener = rewardedListener;
            if (error == null) readyRewarded.add(instanceId);
            if (listener == null) return;
            if (error == null) listener.onRewardedVideoAdLoadSuccess(instanceId);
            else listener.onRewardedVideoAdLoadFailed(instanceId, error);
        });
    }

    /** Plays the loaded video to its end: opened, rewarded, then closed. */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        final boolean ready = readyRewarded.remove(instanceId);
        main.post(() -> {
            ISDemandOnlyRewardedVideoListener listener = rewardedListener;
            if (listener == null) return;
            if (!ready) {
                listener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                return;
            }
            // Rewarded and closed come right after opened here, with no video played, while
            // IronSource waits for the video to finish.
            listener.onRewardedVideoAdOpened(instanceId);
            main.post(() -> {
                listener.onRewardedVideoAdRewarded(instanceId);
                listener.onRewardedVideoAdClosed(instanceId);
            });
        });
    }
}
