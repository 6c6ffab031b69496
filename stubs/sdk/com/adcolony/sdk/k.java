/*
 * Stands in for the AdColony SDK's interstitial listener.
 */
package com.adcolony.sdk;

public abstract class k {

    public k() {
    }

    public abstract void onRequestFilled(j ad);

    public void onRequestNotFilled(o zone) {
    }

    public void onOpened(j ad) {
    }

    public void onClosed(j ad) {
    }

    public void onExpiring(j ad) {
    }

    public void onLeftApplication(j ad) {
    }

    public void onClicked(j ad) {
    }
}
