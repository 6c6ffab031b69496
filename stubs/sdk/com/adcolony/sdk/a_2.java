/*
 * Stands in for the AdColony SDK's facade, which is not rebuilt here: configure with an app id and
 * its zones, then banner and interstitial requests per zone. A configured, non-empty zone fills
 * (from the "adm" option when a won bid gives one); any other zone answers through the listener's
 * onRequestNotFilled. Callbacks come on the main looper, as the SDK's do.
 */
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class a_2 {

    private static final String VERSION = "4.8.0";
    private static final Map<String, o> zones = new ConcurrentHashMap<>();
    private static volatile Context context;
    private static volatile String appId = "";
    private static volatile m rewardListener;

    private a_2() {
    }

    /** Configures the SDK for the app; it may be called again to add zones. False without an app id. */
    public static synchronized boolean configure(Context ctx, String app, String... zoneIds) {
        if (ctx == null || app == null || app.isEmpty())
            return false;
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appId = app;
        for (String zone : zoneIds) {
            // Every configured zone serves any format and grants a reward.
            if (zone != null && !zone.isEmpty() && !zones.containsKey(zone))
                zones.put(zone, new o(zone, 0, true, true));
        }
        return true;
    }

    /** The signals a bid request carries: the app id and the zones, Base64 without padding. */
    public static String collectSignals() {
        String data = "{\"app\":\"" + appId + "\",\"zones\":\"" + String.join(",", zones.keySet())
                + "\",\"sdk\":\"" + VERSION + "\"}";
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    }

    /** Requests a banner of the size for the zone. */
    public static boolean a(String zoneId, e listener, c size, b_2 options) {
        if (listener == null)
            return false;
        String markup = markup(zoneId, options);
        post(() -> {
            if (markup == null)
                listener.onRequestNotFilled(new o(zoneId, 1, false, false));
            else
                listener.onRequestFilled(new d(context, zoneId, size, listener));
        });
        return true;
    }

    /** Requests an interstitial for the zone. */
    public static boolean a(String zoneId, k listener, b_2 options) {
        if (listener == null)
            return false;
        String markup = markup(zoneId, options);
        post(() -> {
            if (markup == null)
                listener.onRequestNotFilled(new o(zoneId, 0, false, false));
            else
                listener.onRequestFilled(new j(zoneId, listener));
        });
        return true;
    }

    /** Sets the listener that hears the rewards of the shows. */
    public static boolean a(m listener) {
        rewardListener = listener;
        return true;
    }

    /** The configured zone, or null for an unknown one. */
    public static o a(String zoneId) {
        return zoneId == null ? null : zones.get(zoneId);
    }

    /** Version of the SDK. */
    public static String d() {
        return VERSION;
    }

    static m rewardListener() {
        return rewardListener;
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    // The ad's markup: the won bid's "adm", or the zone's own ad; null when nothing can fill
    private static String markup(String zoneId, b_2 options) {
        if (context == null || a(zoneId) == null)
            return null;
        String adm = options == null ? null : options.get("adm");
        if (adm == null)
            return "zone:" + zoneId;
        return adm.isEmpty() ? null : adm;
    }
}
