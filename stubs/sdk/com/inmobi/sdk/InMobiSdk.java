// Stand-in for the InMobi SDK: written from this project's calls alone.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The SDK of the process, started once with the app's account id. */
public final class InMobiSdk {

    public static final String VERSION = "10.0.7";

    private static volatile String accountId;

    private InMobiSdk() {
    }

    /** Reports on the main looper: null on success, else why it failed (an empty account id). */
    public static void init(Context context, String accountId, InitListener listener) {
        String error = null;
        if (context == null) error = "Context is null";
        else if (accountId == null || accountId.isEmpty()) error = "Account id is empty";
        else InMobiSdk.accountId = accountId;
        String result = error;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitialized(result));
    }

    public static boolean isInitialized() {
        return accountId != null;
    }

    public interface InitListener {
        void onInitialized(String error);
    }
}
