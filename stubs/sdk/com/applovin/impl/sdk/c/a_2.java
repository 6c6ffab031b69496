// Stand-in for the AppLovin (MAX) SDK: written from this project's calls alone.
package com.applovin.impl.sdk.c;

/** The keys of the internal settings. */
public final class a_2 {

    /** How many times the SDK retries a failed ad load itself. */
    public static final b_2<Integer> M = new b_2<>("mra", 2);

    private a_2() {
    }
}
