// Stand-in for the Vungle SDK (not served by Maven Central): the config of a load or a play.
package com.vungle.warren;

/** Full-screen unless a size is set; b(true) mutes the ad. */
public class AdConfig extends i {

    /** The ad sizes, in dp. */
    public enum AdSize {
        BANNER(320, 50),
        BANNER_SHORT(300, 50),
        BANNER_LEADERBOARD(728, 90),
        VUNGLE_MREC(300, 250);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    boolean muted;

    public void b(boolean muted) {
        this.muted = muted;
    }
}
