// Stands in for the Tapjoy SDK: its facade, which connects with the app's SDK key, hands out
// placements by name and holds the activity that content shows on.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

public final class ad {

    public static final String SDK_VERSION = "12.4.0";

    private static volatile String sdkKey;
    private static volatile Activity activity;

    private ad() {
    }

    /** Connects the SDK for the app's key; an empty key leaves it unconnected. */
    public static void connect(Context context, String key) {
        if (key != null && !key.isEmpty()) sdkKey = key;
    }

    static boolean isConnected() {
        return sdkKey != null;
    }

    static Activity activity() {
        return activity;
    }

    /** The placement of the name, or null when there is none to give: no name or no connection. */
    public static q a(String placementName, s listener) {
        if (placementName == null || placementName.isEmpty() || !isConnected()) return null;
        return new q(placementName, listener);
    }

    /** Sets the activity that content shows on. */
    public static void a(Activity current) {
        activity = current;
    }
}
