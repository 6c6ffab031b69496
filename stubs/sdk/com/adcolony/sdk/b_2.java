/*
 * Stands in for the AdColony SDK's ad options: string values by key, such as "adm" (the markup of
 * a won bid).
 */
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public final class b_2 {

    private final Map<String, String> values = new HashMap<>();

    public b_2() {
    }

    public b_2 a(String key, String value) {
        values.put(key, value);
        return this;
    }

    String get(String key) {
        return values.get(key);
    }
}
