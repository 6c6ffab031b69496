// Stand-in for the Vungle SDK (not served by Maven Central): the base of the ad configs.
package com.vungle.warren;

/** The size an ad is asked for; null asks for a full-screen ad. */
public abstract class i {

    AdConfig.AdSize size;

    public void a(AdConfig.AdSize size) {
        this.size = size;
    }
}
