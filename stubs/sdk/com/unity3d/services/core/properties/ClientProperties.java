// Stand-in for the Unity Ads SDK (com.unity3d.ads, com.unity3d.services): written from this project's calls.
package com.unity3d.services.core.properties;

import android.app.Activity;
import java.lang.ref.WeakReference;

/** The activity the SDK works with, held weakly. */
public final class ClientProperties {

    private static WeakReference<Activity> activity = new WeakReference<>(null);

    private ClientProperties() {
    }

    public static void setActivity(Activity value) {
        activity = new WeakReference<>(value);
    }

    public static Activity getActivity() {
        return activity.get();
    }
}
