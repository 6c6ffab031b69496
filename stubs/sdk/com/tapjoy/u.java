// Stands in for the Tapjoy SDK: the listener of a placement's video playback.
package com.tapjoy;

public interface u {

    void onVideoError(q placement, String message);
}
