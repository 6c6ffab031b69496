// Stands in for the IronSource SDK: its holder of the app's active activity.
package com.ironsource.environment;

import android.app.Activity;

public final class ContextProvider {

    private static final ContextProvider INSTANCE = new ContextProvider();

    private volatile Activity activeActivity;

    public static ContextProvider getInstance() {
        return INSTANCE;
    }

    /** The activity the SDK shows on: the last one resumed or handed over, until it pauses. */
    public Activity getCurrentActiveActivity() {
        return activeActivity;
    }

    public void updateActivity(Activity activity) {
        activeActivity = activity;
    }

    public void onPause(Activity activity) {
        if (activeActivity == activity) activeActivity = null;
    }
}
