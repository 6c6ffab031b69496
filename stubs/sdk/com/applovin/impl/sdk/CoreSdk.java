// Stand-in for the AppLovin (MAX) SDK: written from this project's calls alone.
package com.applovin.impl.sdk;

import com.applovin.impl.sdk.c.PreferenceStore;

/** The SDK's core, which holds its internal settings. */
public final class CoreSdk {

    private final PreferenceStore settings = new PreferenceStore();

    /** The internal settings. */
    public PreferenceStore K() {
        return settings;
    }
}
