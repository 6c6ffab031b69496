// Stand-in for the Vungle SDK (not served by Maven Central): the error its callbacks report.
package com.vungle.warren.error;

/** An SDK error; a() is its code. */
public class a_2 extends Exception {

    /** No ad to serve: an empty or unknown placement, or nothing loaded to play. */
    public static final int NO_SERVE = 1;
    /** The SDK was started without an app id. */
    public static final int INVALID_APP_ID = 3;
    /** A load before the SDK was started. */
    public static final int NOT_INITIALIZED = 9;
    /** The device has no network connection. */
    public static final int NETWORK_ERROR = 11;

    private final int code;

    public a_2(int code) {
        super("Vungle error " + code);
        this.code = code;
    }

    public int a() {
        return code;
    }
}
