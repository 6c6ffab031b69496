// Stand-in for the Vungle SDK (not served by Maven Central): a loaded MREC (native) ad.
package com.vungle.warren;

import android.view.View;
import android.view.ViewGroup;

/** a() is the ad's view, the same on every call; b() destroys it. */
public class ai {

    private final View view;

    ai(View view) {
        this.view = view;
    }

    public View a() {
        return view;
    }

    public void setAdVisibility(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void b() {
        view.setOnClickListener(null);
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
    }
}
