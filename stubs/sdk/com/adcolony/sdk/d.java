/*
 * Stands in for the AdColony SDK's banner view: a solid shape with the network's name. It reports
 * opened once it is attached to a window, and a tap as clicked and left application.
 */
package com.adcolony.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class d extends FrameLayout {

    private final String zoneId;
    private e listener;
    private boolean opened;

    d(Context context, String zoneId, c size, e listener) {
        super(context);
        this.zoneId = zoneId;
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
        setBackgroundColor(Color.rgb(0, 120, 200));
        TextView text = new TextView(context);
        text.setText("AdColony");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(view -> {
            e current = this.listener;
            if (current != null) {
                current.onClicked(this);
                current.onLeftApplication(this);
            }
        });
    }

    public String getZoneId() {
        return zoneId;
    }

    /** Destroys the banner: it is taken out of its parent and sends no more events. */
    public boolean b() {
        listener = null;
        if (getParent() instanceof android.view.ViewGroup)
            ((android.view.ViewGroup) getParent()).removeView(this);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!opened && listener != null) {
            opened = true;
            e current = listener;
            a_2.post(() -> current.onOpened(this));
        }
    }
}
