// Stand-in for the AppLovin (MAX) SDK: written from this project's calls alone.
package com.applovin.impl.sdk.c;

import java.util.concurrent.ConcurrentHashMap;

/** The internal settings: a value per key, the key's default until one is written. */
public final class PreferenceStore {

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public <T> void a(b_2<T> key, T value) {
        values.put(key.a(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(b_2<T> key) {
        Object value = values.get(key.a());
        return value == null ? key.defaultValue : (T) value;
    }
}
