/*
 * Stands in for the AdColony SDK's zone: its id, type (1 banner), validity and reward option.
 */
package com.adcolony.sdk;

public final class o {

    private final String zoneId;
    private final int type;
    private final boolean valid;
    private final boolean rewarded;

    o(String zoneId, int type, boolean valid, boolean rewarded) {
        this.zoneId = zoneId;
        this.type = type;
        this.valid = valid;
        this.rewarded = rewarded;
    }

    /** The zone id. */
    public String a() {
        return zoneId;
    }

    /** The zone type: 1 for banner zones. */
    public int d() {
        return type;
    }

    /** True for a valid zone. */
    public boolean e() {
        return valid;
    }

    /** True when the zone grants a reward. */
    public boolean f() {
        return rewarded;
    }
}
