// Stands in for the Tapjoy SDK: the listener of a placement's request and content.
package com.tapjoy;

public interface s {

    void onRequestSuccess(q placement);

    void onRequestFailure(q placement, m error);

    void onContentReady(q placement);

    void onContentShow(q placement);

    void onContentDismiss(q placement);

    void onPurchaseRequest(q placement, b_2 request, String productId);

    void onRewardRequest(q placement, b_2 request, String itemId, int quantity);
}
