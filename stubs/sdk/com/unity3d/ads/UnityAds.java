// Stand-in for the Unity Ads SDK (com.unity3d.ads, com.unity3d.services): written from this project's calls.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry of the SDK: initialize with a game id (digits), load a placement, show it. Callbacks come
 * from the main looper. The stand-in serves placement names (a letter, then letters, digits or
 * '_'); any other id is unknown and answers NO_FILL. A show covers the activity (a tap is a click)
 * and plays to its end by itself: start, then complete (COMPLETED). A load serves one show.
 */
public final class UnityAds {

    public static final String VERSION = "4.9.0";

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT, NO_FILL }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, INVALID_ARGUMENT, INTERNAL_ERROR }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static volatile boolean initialized;

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, IUnityAdsInitializationListener listener) {
        MAIN.post(() -> {
            if (context == null || gameId == null || !gameId.matches("[0-9]+")) {
                listener.onInitializationFailed("Invalid game id: " + gameId);
                return;
            }
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** True for a placement name that the stand-in serves. */
    public static boolean isServed(String placementId) {
        return placementId != null && placementId.matches("[A-Za-z][A-Za-z0-9_]*");
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        MAIN.post(() -> {
            if (!initialized) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Not initialized");
            } else if (!isServed(placementId)) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for " + placementId);
            } else {
                LOADED.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        MAIN.post(() -> {
            if (!initialized) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "Not initialized");
            } else if (activity == null || activity.isFinishing()) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.INVALID_ARGUMENT, "No activity");
            } else if (!LOADED.remove(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement not ready");
            } else {
                TextView screen = new TextView(activity);
                screen.setText("Unity Ads");
                screen.setTextColor(Color.WHITE);
                screen.setBackgroundColor(Color.rgb(34, 34, 34));
                screen.setGravity(Gravity.CENTER);
                screen.setOnClickListener(v -> listener.onUnityAdsShowClick(placementId));
                ViewGroup content = activity.findViewById(android.R.id.content);
                content.addView(screen, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onUnityAdsShowStart(placementId);
                MAIN.post(() -> {
                    content.removeView(screen);
                    listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
                });
            }
        });
    }
}
