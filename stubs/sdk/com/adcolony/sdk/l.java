/*
 * Stands in for the AdColony SDK's reward of a completed show.
 */
package com.adcolony.sdk;

public final class l {

    final String zoneId;

    l(String zoneId) {
        this.zoneId = zoneId;
    }
}
