/*
 * Stand-in for the ad SDK (ad services are not rebuilt): the rewarded ad listener the game
 * implements.
 */
package com.qq.e.tg.rewardAD;

import com.qq.e.comm.util.AdError;

public interface TangramRewardADListenerV3 {
    void onADLoad();

    void onADExpose();

    void onExtraReward(String extraReward);

    void onReward();

    void onReward(RewardResult rewardResult);

    void onRewardDataPassthrough(String passthroughData);

    void onError(AdError adError);

    void onADClick();

    void onADShow();

    void onADClose();

    void onADCached();

    void onADComplete();

    void onADPlay(TangramRewardADData tangramRewardADData);
}
