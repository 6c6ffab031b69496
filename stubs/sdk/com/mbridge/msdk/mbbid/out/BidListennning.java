// Stands in for the Mintegral SDK (com.mbridge.msdk): hears the answer of a bid request.
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {

    void onFailed(String error);

    void onSuccessed(BidResponsed response);
}
