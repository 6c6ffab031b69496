// Stand-in for the Unity Ads SDK (com.unity3d.ads, com.unity3d.services): written from this project's calls.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.unity3d.ads.UnityAds;

/**
 * A banner of a placement and size. load() fills it with the creative (a tap is a click) or
 * reports the error, from the main looper; placements are served as UnityAds serves them.
 */
public class BannerView extends FrameLayout {

    public interface IListener {
        void onBannerLoaded(BannerView view);

        void onBannerClick(BannerView view);

        void onBannerLeftApplication(BannerView view);

        void onBannerFailedToLoad(BannerView view, BannerErrorInfo info);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String placementId;
    private final UnityBannerSize size;
    private IListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
        setLayoutParams(new LayoutParams(px(size.getWidth()), px(size.getHeight())));
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        MAIN.post(() -> {
            IListener target = listener;
            if (destroyed || target == null) return;
            if (!UnityAds.isInitialized()) {
                target.onBannerFailedToLoad(this, new BannerErrorInfo("Not initialized", BannerErrorCode.NOT_INITIALIZED));
            } else if (size.getWidth() <= 0 || size.getHeight() <= 0) {
                target.onBannerFailedToLoad(this, new BannerErrorInfo("Invalid size", BannerErrorCode.INVALID_SIZE));
            } else if (!UnityAds.isServed(placementId)) {
                target.onBannerFailedToLoad(this, new BannerErrorInfo("No fill for " + placementId, BannerErrorCode.NO_FILL));
            } else {
                removeAllViews();
                TextView creative = new TextView(getContext());
                creative.setText("Unity Ads");
                creative.setTextColor(Color.WHITE);
                creative.setBackgroundColor(Color.rgb(34, 34, 34));
                creative.setGravity(Gravity.CENTER);
                creative.setOnClickListener(v -> {
                    if (listener != null) listener.onBannerClick(this);
                });
                addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                target.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }

    private int px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
