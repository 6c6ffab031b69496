// Stand-in for the AppLovin (MAX) SDK: written from this project's calls alone.
package com.applovin.mediation;

/** A loaded ad: the network that filled it and its revenue per impression. */
public final class MaxAd {

    private final String networkName;
    private final double revenue;

    MaxAd(String networkName, double revenue) {
        this.networkName = networkName;
        this.revenue = revenue;
    }

    public String getNetworkName() {
        return networkName;
    }

    /** Revenue of one impression, in USD. */
    public double getRevenue() {
        return revenue;
    }
}
