// Stand-in for the Vungle SDK (not served by Maven Central): its entry point and its ad cache.
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.vungle.warren.error.a_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the SDK, loads ads into its cache and plays them. The network knows a placement by its
 * reference id (upper-case letters, digits, '_' and '-'): an empty or other id answers no fill. A
 * load needs the SDK started and a network connection. Callbacks come on the main thread.
 */
public final class Vungle {

    public static final String VERSION_NAME = "6.12.1";

    /** How long a full-screen ad plays before it ends by itself, in ms. */
    static final long PLAY_MS = 1000L;

    private static final Map<String, Ad> cache = new HashMap<>();
    private static volatile Context context;
    private static int lastCreative;

    private Vungle() {
    }

    public static void init(String appId, Context context, InitCallback callback) {
        final Context app = context.getApplicationContext();
        post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onError(new a_2(a_2.INVALID_APP_ID));
                return;
            }
            Vungle.context = app;
            callback.onSuccess();
        });
    }

    public static boolean canPlayAd(String placement, String markup) {
        synchronized (cache) {
            Ad ad = cache.get(placement);
            return ad != null && ad.size == null;
        }
    }

    public static void loadAd(String placement, String markup, AdConfig config, t callback) {
        load(placement, config.size, callback);
    }

    public static void playAd(String placement, String markup, AdConfig config, w callback) {
        Ad ad = take(placement, null);
        if (ad == null) {
            post(() -> callback.onError(placement, new a_2(a_2.NO_SERVE)));
            return;
        }
        post(() -> {
            callback.creativeId(ad.creativeId);
            callback.onAdStart(placement);
            callback.onAdViewed(placement);
        });
        // The video plays to its end by itself: the reward, then the close
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            callback.onAdRewarded(placement);
            callback.onAdEnd(placement);
        }, PLAY_MS);
    }

    public static ai getNativeAd(String placement, String markup, AdConfig config, w callback) {
        Ad ad = take(placement, config.size);
        if (ad == null) {
            post(() -> callback.onError(placement, new a_2(a_2.NO_SERVE)));
            return null;
        }
        return new ai(creative(ad, callback));
    }

    /** Loads an ad of the size (null for full screen) into the cache of the placement. */
    static void load(String placement, AdConfig.AdSize size, t callback) {
        post(() -> {
            int code = context == null ? a_2.NOT_INITIALIZED
                    : !isOnline() ? a_2.NETWORK_ERROR
                    : placement == null || !placement.matches("[A-Z0-9_-]+") ? a_2.NO_SERVE
                    : 0;
            if (code != 0) {
                callback.onError(placement, new a_2(code));
                return;
            }
            synchronized (cache) {
                cache.put(placement, new Ad(placement, "creative-" + (++lastCreative), size));
            }
            callback.onAdLoad(placement);
        });
    }

    /** Takes the cached ad of the placement when it has the size, or null. */
    static Ad take(String placement, AdConfig.AdSize size) {
        synchronized (cache) {
            Ad ad = cache.get(placement);
            if (ad == null || ad.size != size)
                return null;
            return cache.remove(placement);
        }
    }

    /** A banner or MREC creative: a coloured box of its size with the network's name. */
    static TextView creative(Ad ad, w callback) {
        TextView view = new TextView(context);
        view.setText("Vungle");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1D, 0x7E, 0x6A));
        view.setGravity(Gravity.CENTER);
        view.setMinWidth(toPixels(ad.size.width));
        view.setMinHeight(toPixels(ad.size.height));
        view.setOnClickListener(v -> {
            callback.onAdClick(ad.placement);
            callback.onAdLeftApplication(ad.placement);
        });
        return view;
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    static Context context() {
        return context;
    }

    private static int toPixels(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @SuppressWarnings("deprecation")
    private static boolean isOnline() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A loaded ad: its placement, creative and size. */
    static final class Ad {
        final String placement;
        final String creativeId;
        final AdConfig.AdSize size;

        Ad(String placement, String creativeId, AdConfig.AdSize size) {
            this.placement = placement;
            this.creativeId = creativeId;
            this.size = size;
        }
    }
}
