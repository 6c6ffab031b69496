// Stand-in for the Vungle SDK (not served by Maven Central): the banner loader.
package com.vungle.warren;

import com.vungle.warren.error.a_2;

/** Loads a banner into the cache, then hands it out as a view. */
public final class h {

    private h() {
    }

    public static void a(String placement, String markup, g config, t callback) {
        Vungle.load(placement, config.size, callback);
    }

    public static ag a(String placement, String markup, g config, w callback) {
        Vungle.Ad ad = Vungle.take(placement, config.size);
        if (ad == null) {
            Vungle.post(() -> callback.onError(placement, new a_2(a_2.NO_SERVE)));
            return null;
        }
        return new ag(ad, callback);
    }
}
