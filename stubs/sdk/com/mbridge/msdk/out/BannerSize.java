// Stands in for the Mintegral SDK (com.mbridge.msdk): a banner's size; type 5 is a custom size.
package com.mbridge.msdk.out;

public final class BannerSize {

    final int type;
    final int width;
    final int height;

    public BannerSize(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
