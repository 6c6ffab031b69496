// Stand-in for the myTarget ad network's SDK: the banner view (320x50, 300x250 or 728x90).
package com.my.target.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.my.target.common.MyTargetSdk;

public class MyTargetView extends FrameLayout {

    private final com.my.target.common.b_2 customParams = new com.my.target.common.b_2();
    private int slotId;
    private a_2 adSize = a_2.a;
    private boolean refreshAd = true;
    private boolean mediationEnabled = true;
    private b_2 listener;
    private boolean destroyed;
    private boolean loaded;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setAdSize(a_2 adSize) {
        this.adSize = adSize;
    }

    /**
     * The flag is stored but never read: a load shows one banner for good, while the real view
     * rotates its ad on a timer while the flag is on.
     */
    public void setRefreshAd(boolean refreshAd) {
        this.refreshAd = refreshAd;
    }

    /**
     * Also never read here; the real view serves only its own network's ads when it is off.
     */
    public void setMediationEnabled(boolean mediationEnabled) {
        this.mediationEnabled = mediationEnabled;
    }

    public void setListener(b_2 listener) {
        this.listener = listener;
    }

    public com.my.target.common.b_2 getCustomParams() {
        return customParams;
    }

    /** Loads an ad for the slot. */
    public void a() {
        load(null);
    }

    /** Loads the ad of a won bid. */
    public void a(String bidId) {
        load(bidId);
    }

    /** Releases the view; no callback follows. */
    public void b() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }

    private void load(String bidId) {
        String ad = MyTargetSdk.load(slotId, bidId);
        MyTargetSdk.post(50, () -> {
            b_2 target = listener;
            if (destroyed || target == null) return;
            if (ad == null) {
                target.onNoAd("No ad for slot " + slotId, this);
                return;
            }
            removeAllViews();
            addView(creative(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            target.onLoad(this);
        });
    }

    /** The banner's creative: one coloured box with the network's name and the size. */
    private TextView creative() {
        TextView text = new TextView(getContext());
        text.setBackgroundColor(Color.rgb(0, 102, 204));
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setText("myTarget " + adSize.width + "x" + adSize.height);
        return text;
    }

    /** The impression: a loaded banner reports it once it is on screen. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) return;
        MyTargetSdk.post(0, () -> {
            b_2 target = listener;
            if (!destroyed && target != null) target.onShow(this);
        });
    }

    /** Banner sizes. */
    public enum a_2 {
        a(320, 50),
        b(300, 250),
        c(728, 90);

        final int width;
        final int height;

        a_2(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface b_2 {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);

        void onShow(MyTargetView view);
    }
}
