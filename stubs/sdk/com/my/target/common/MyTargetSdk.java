// Stand-in for the myTarget ad network's SDK (start-up, version and bidder token), written from
// this project's calls alone.
package com.my.target.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class MyTargetSdk {

    public static final String VERSION = "1.0.0";

    /** The slot ids this stand-in serves ads for; any other slot answers no-fill. */
    private static final List<Integer> SERVED_SLOTS = Arrays.asList(1001, 1002, 1003);

    private static String bidderToken;

    private MyTargetSdk() {
    }

    /** Starts the SDK and creates the install's bidder token. */
    public static synchronized void init(Context context) {
        if (bidderToken == null) bidderToken = UUID.randomUUID().toString();
    }

    /** The token a bid request carries for this install; empty before init. */
    public static synchronized String getBidderToken() {
        return bidderToken == null ? "" : bidderToken;
    }

    /** Callbacks reach the app on the main looper, after the call that caused them. */
    public static void post(long delayMs, Runnable action) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMs);
    }

    /** Loads the ad of the slot (with the bid when one is given); null means no fill. */
    public static String load(int slotId, String bidId) {
        if (!SERVED_SLOTS.contains(slotId)) return null;
        if (bidId != null && bidId.isEmpty()) return null;
        return "ad-" + slotId + (bidId == null ? "" : "-" + bidId);
    }
}
