// Stand-in for the AppLovin (MAX) SDK: written from this project's calls alone.
package com.applovin.mediation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.applovin.sdk.AppLovinSdk;

/** A banner ad of an ad unit: once loaded it shows a plain blue panel with the network's name. */
public final class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final AppLovinSdk sdk;
    private MaxAdListener listener;

    public MaxAdView(String adUnitId, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.sdk = sdk;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Revenue is fixed and fill is decided in process, with no refresh, unlike MAX, whose live
        // auction sets both and whose banners refresh by default.
        MaxDemand.request(sdk, adUnitId, 0.0005, (ad, error) -> {
            MaxAdListener l = listener;
            if (l == null) return;
            if (ad == null) {
                l.onAdLoadFailed(error);
                return;
            }
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText(ad.getNetworkName());
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xC8));
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(ad);
            });
            l.onAdLoaded(ad);
        });
    }

    public void destroy() {
        listener = null;
        setOnClickListener(null);
        removeAllViews();
    }
}
