// Stands in for the Mintegral SDK (com.mbridge.msdk): the banner view. A bid token issued for its
// placement and unit fills it with a plain coloured banner; any other token answers no fill.
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mbridge.msdk.MBridgeSdk;

public class MBBannerView extends FrameLayout {

    private BannerSize size;
    private String placementId;
    private String unitId;
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String token) {
        boolean sized = size != null && size.width > 0 && size.height > 0;
        boolean filled = sized && MBridgeSdk.redeemToken(token, placementId, unitId);
        // Unlike the real banner, this stub never calls onLogImpression, onClick or the other
        // event callbacks: a fill reports only onLoadSuccessed.
        MBridgeSdk.post(() -> {
            BannerAdListener listener = this.listener;
            MBridgeIds ids = new MBridgeIds(placementId, unitId);
            if (!filled) {
                if (listener != null) listener.onLoadFailed(ids, sized ? "No fill: unknown bid token" : "Invalid banner size");
                return;
            }
            TextView ad = new TextView(getContext());
            ad.setText("Mintegral");
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(0, 102, 204));
            ad.setGravity(Gravity.CENTER);
            removeAllViews();
            addView(ad, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) listener.onLoadSuccessed(ids);
        }, 0L);
    }

    public void release() {
        listener = null;
        removeAllViews();
    }
}
