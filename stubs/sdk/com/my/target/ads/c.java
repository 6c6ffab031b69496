// Stand-in for the myTarget ad network's SDK: the reward a rewarded ad grants.
package com.my.target.ads;

public final class c {

    public final String type = "default";
}
