/*
 * Stands in for the AdColony SDK's reward listener.
 */
package com.adcolony.sdk;

public interface m {

    void onReward(l reward);
}
