// Stand-in for the Vungle SDK (not served by Maven Central): the config of a banner.
package com.vungle.warren;

/** The banner size to load. */
public class g {

    final AdConfig.AdSize size;

    public g(AdConfig.AdSize size) {
        this.size = size;
    }
}
