// Stands in for the Mintegral SDK (com.mbridge.msdk): the placement and unit of a bid request,
// with its floor price.
package com.mbridge.msdk.mbbid.out;

public class CommonBidRequestParams {

    private final String placementId;
    private final String unitId;
    private String floorPrice;

    public CommonBidRequestParams(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public String getmPlacementId() {
        return placementId;
    }

    public String getmUnitId() {
        return unitId;
    }

    /** Null or an empty string means no floor. */
    public void setmFloorPrice(String floorPrice) {
        this.floorPrice = floorPrice;
    }

    String getFloorPrice() {
        return floorPrice;
    }
}
