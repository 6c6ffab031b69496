/*
 * Stands in for the AdColony SDK's banner sizes, in dp.
 */
package com.adcolony.sdk;

public final class c {

    public static final c a = new c(300, 250);
    public static final c b = new c(320, 50);
    public static final c c = new c(728, 90);

    final int width;
    final int height;

    private c(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
