/*
 * Stands in for the AdColony SDK's interstitial: shown once, it reports opened, then the reward to
 * the SDK's reward listener, then closed, by itself since no one taps in a test.
 */
package com.adcolony.sdk;

public final class j {

    private final String zoneId;
    private k listener;
    private boolean shown;

    j(String zoneId, k listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /** Shows the ad; false when it was shown or destroyed before. */
    public boolean a() {
        k current = listener;
        if (shown || current == null)
            return false;
        shown = true;
        a_2.post(() -> current.onOpened(this));
        a_2.post(() -> {
            m reward = a_2.rewardListener();
            o zone = a_2.a(zoneId);
            if (reward != null && zone != null && zone.f())
                reward.onReward(new l(zoneId));
        });
        a_2.post(() -> current.onClosed(this));
        return true;
    }

    /** Destroys the ad; it sends no more events and can't be shown. */
    public boolean i() {
        listener = null;
        return true;
    }

    /** The zone id. */
    public String d() {
        return zoneId;
    }
}
