// Stand-in for the InMobi SDK: written from this project's calls alone.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner of a placement: once loaded it shows a plain orange panel with the network's name. */
public final class InMobiBanner extends FrameLayout {

    private final long placementId;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Price is fixed and fill is decided in process, with no refresh, unlike InMobi, whose
        // servers fill the banner and which refreshes it by default.
        InMobiDemand.request(placementId, 0.6, (info, status) -> {
            BannerAdEventListener l = listener;
            if (l == null) return;
            if (info == null) {
                l.onAdLoadFailed(this, status);
                return;
            }
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText(info.b().optString("adSourceName"));
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(Color.rgb(0xF0, 0x78, 0x1E));
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(this);
            });
            l.onAdLoadSucceeded(this, info);
        });
    }

    public void destroy() {
        listener = null;
        setOnClickListener(null);
        removeAllViews();
    }
}
