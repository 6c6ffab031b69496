package com.cleversolutions.ads;

/**
 * An ad source as the app sees it: its network, priority and price (eCPM).
 * Declared in Java so that Kotlin callers may read these getters as properties while
 * implementers override them as functions.
 */
public interface AdNetwork {

    String getNetworkName();

    /** Priority 2 marks an ad whose price is not known; it reports a price of 0. */
    int getPriority();

    double getPrice();
}
