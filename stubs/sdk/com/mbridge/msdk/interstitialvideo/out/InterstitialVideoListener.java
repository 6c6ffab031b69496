// Stands in for the Mintegral SDK (com.mbridge.msdk): hears an interstitial video's events, those
// of a rewarded video and the close of one with an interstitial reward.
package com.mbridge.msdk.interstitialvideo.out;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public interface InterstitialVideoListener extends RewardVideoListener {

    void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo info);
}
