// Stand-in for the AppLovin (MAX) SDK: written from this project's calls alone.
package com.applovin.impl.sdk.c;

/** The key of an internal setting, with its default value. */
public final class b_2<T> {

    private final String name;
    final T defaultValue;

    b_2(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /** The key's name. */
    public String a() {
        return name;
    }
}
