// Stands in for the Tapjoy SDK: a placement, which requests content and shows it, reporting to
// its listeners on the main looper.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class q {

    private static final Handler main = new Handler(Looper.getMainLooper());

    private final String name;
    private final s listener;
    private volatile u videoListener;
    private volatile boolean available;
    private volatile boolean ready;

    q(String name, s listener) {
        this.name = name;
        this.listener = listener;
    }

    /** Sets the video listener. */
    public void a(u listener) {
        videoListener = listener;
    }

    /** True once the requested content is ready to show. */
    public boolean e() {
        return ready;
    }

    /** True when the last request found content. */
    public boolean f() {
        return available;
    }

    /**
     * Requests content. Placement names are set up as words of letters, digits and underscores;
     * any other name has no content.
     */
    public void g() {
        main.post(() -> {
            if (!ad.isConnected()) {
                listener.onRequestFailure(this, new m("SDK is not connected"));
                return;
            }
            available = name.matches("\\w+");
            ready = false;
            listener.onRequestSuccess(this);
            if (!available) return;
            main.post(() -> {
                ready = true;
                listener.onContentReady(this);
            });
        });
    }

    /** Shows the ready content once: shown, then dismissed, as no one taps in it. */
    public void h() {
        final boolean show = ready && ad.activity() != null;
        ready = false;
        available = false;
        main.post(() -> {
            if (!show) {
                u video = videoListener;
                if (video != null) video.onVideoError(this, "No content to show");
                return;
            }
            listener.onContentShow(this);
            main.post(() -> listener.onContentDismiss(this));
        });
    }
}
