// Stand-in for the InMobi SDK: written from this project's calls alone.
package com.inmobi.ads;

/** The status of an ad request. */
public final class b_2 {

    /** Status codes. */
    public enum a_2 {
        AD_ACTIVE("Ad is loaded and active"),
        NO_FILL("No fill for the placement"),
        SDK_NOT_INITIALIZED("SDK is not initialized");

        final String message;

        a_2(String message) {
            this.message = message;
        }
    }

    private final a_2 code;

    public b_2(a_2 code) {
        this.code = code;
    }

    /** The status message. */
    public String b() {
        return code.message;
    }
}
