/*
 * Stands in for the AdColony SDK's banner listener.
 */
package com.adcolony.sdk;

public abstract class e {

    public e() {
    }

    public abstract void onRequestFilled(d banner);

    public void onRequestNotFilled(o zone) {
    }

    public void onOpened(d banner) {
    }

    public void onClosed(d banner) {
    }

    public void onLeftApplication(d banner) {
    }

    public void onClicked(d banner) {
    }
}
