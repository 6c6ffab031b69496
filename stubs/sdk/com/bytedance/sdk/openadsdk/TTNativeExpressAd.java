// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): written from this project's calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * A loaded banner. render() builds its view; the listener set at that time hears
 * onRenderSuccess later, from the main looper. A tap on the view is a click.
 */
public class TTNativeExpressAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    private final Context context;
    private final AdSlot slot;
    private AdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** Releases the ad: it reports nothing more. */
    public void destroy() {
        listener = null;
    }

    public void render() {
        TTAdSdk.MAIN.post(() -> {
            AdInteractionListener target = listener;
            if (target == null) return;
            if (slot.expressWidth <= 0 || slot.expressHeight <= 0) {
                target.onRenderFail(null, "No express size", 107);
                return;
            }
            View view = AdViews.banner(context, slot.expressWidth, slot.expressHeight);
            view.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(v, 2);
            });
            target.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        });
    }
}
