// Stands in for the Mintegral SDK (com.mbridge.msdk): the placement and unit an ad event is about.
package com.mbridge.msdk.out;

public final class MBridgeIds {

    private final String placementId;
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    @Override
    public String toString() {
        return placementId + "/" + unitId;
    }
}
