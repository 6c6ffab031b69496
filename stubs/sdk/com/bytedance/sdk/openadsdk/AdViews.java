// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): written from this project's calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The ads' creatives: a solid shape with the network's name, as a banner or over the screen. */
final class AdViews {

    private AdViews() {
    }

    /** A banner of the size in dp. */
    static View banner(Context context, float width, float height) {
        TextView view = creative(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(px(context, width), px(context, height)));
        return view;
    }

    /** Covers the activity's content until removed. */
    static View cover(Activity activity) {
        TextView view = creative(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    static void remove(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    private static TextView creative(Context context) {
        TextView view = new TextView(context);
        view.setText("Pangle");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0, 120, 255));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private static int px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
