// Stands in for the Mintegral SDK (com.mbridge.msdk): whether a closed video was watched to the end.
package com.mbridge.msdk.out;

public final class RewardInfo {

    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }
}
