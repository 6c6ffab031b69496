// Stand-in for the AppLovin (MAX) SDK: written from this project's calls alone.
package com.applovin.mediation;

/** Why a load failed: code 204 is no fill. */
public final class MaxError {

    static final int NO_FILL = 204;

    private final int code;
    private final String message;

    MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
