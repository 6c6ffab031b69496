/*
 * Forwards activity resume and pause events to the IronSource SDK, leaving out the SDK's own
 * activities; all other lifecycle callbacks do nothing.
 */
package com.cleversolutions.adapters.ironsource;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;

public final class IronSourceLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        // Any Throwable from the name check or the SDK call is logged under the tag "CAS" and
        // swallowed, so it never reaches the code that dispatches lifecycle callbacks.
        try {
            String name = activity.getClass().getName();
            // Activities of the IronSource SDK itself are skipped
            if (!name.startsWith("com.ironsource.sdk."))
                IronSource.onResume(activity);
        } catch (Throwable e) {
            Log.e("CAS", "IronSource Activity lifecycle", e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Mirrors onActivityResumed with the same class-name filter and error handling, so a
        // filtered activity gets neither the resume nor the pause call.
        try {
            String name = activity.getClass().getName();
            // Activities of the IronSource SDK itself are skipped
            if (!name.startsWith("com.ironsource.sdk."))
                IronSource.onPause(activity);
        } catch (Throwable e) {
            Log.e("CAS", "IronSource Activity lifecycle", e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
