// Stand-in for the Vungle SDK (not served by Maven Central): a loaded banner's view.
package com.vungle.warren;

import android.view.View;
import android.widget.FrameLayout;

/** Holds the banner's creative; a() starts it once attached, b() destroys it. */
public class ag extends FrameLayout {

    private final Vungle.Ad ad;
    private final w callback;
    // Set by the unit before it attaches the banner; the stand-in only keeps it
    private boolean flag;
    private boolean started;
    private boolean destroyed;

    ag(Vungle.Ad ad, w callback) {
        super(Vungle.context());
        this.ad = ad;
        this.callback = callback;
        addView(Vungle.creative(ad, callback));
    }

    public void a(boolean value) {
        flag = value;
    }

    /** Renders the banner: its impression is reported once. */
    public void a() {
        if (started || destroyed)
            return;
        started = true;
        Vungle.post(() -> {
            callback.creativeId(ad.creativeId);
            callback.onAdStart(ad.placement);
            callback.onAdViewed(ad.placement);
        });
    }

    public void b() {
        destroyed = true;
        removeAllViews();
    }

    public void setAdVisibility(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
