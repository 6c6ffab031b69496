// Stands in for the Tapjoy SDK: the error of a failed placement request.
package com.tapjoy;

public class m {

    /** The error message. */
    public final String b;

    public m(String message) {
        b = message;
    }
}
