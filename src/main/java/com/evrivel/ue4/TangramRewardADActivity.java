/*
 * Relays reward-video ad events from the SDK's TangramRewardADListenerV3 callbacks to the static
 * GameActivity methods of the same names. Any argument is passed on unchanged, and this class
 * keeps no state of its own. Loading, caching, showing, playing, clicking, closing, completion,
 * rewards, pass-through data and errors all reach GameActivity this way.
 */
package com.evrivel.ue4;

import com.qq.e.comm.util.AdError;
import com.qq.e.tg.rewardAD.RewardResult;
import com.qq.e.tg.rewardAD.TangramRewardADData;
import com.qq.e.tg.rewardAD.TangramRewardADListenerV3;

public class TangramRewardADActivity extends RewardADActivity implements TangramRewardADListenerV3 {
    @Override
    public void onADLoad() {
        GameActivity.onADLoad();
    }

    /**
     * Exposure events stop here, since no GameActivity method is called for them.
     */
    @Override
    public void onADExpose() {

    }

    @Override
    public void onExtraReward(String s) {
        GameActivity.onExtraReward(s);
    }

    @Override
    public void onReward() {
        GameActivity.onReward();
    }

    /**
     * Both onReward overloads are forwarded, so GameActivity receives whichever variant the SDK
     * invokes.
     */
    @Override
    public void onReward(RewardResult rewardResult) {
        GameActivity.onReward(rewardResult);
    }

    @Override
    public void onRewardDataPassthrough(String s) {
        GameActivity.onRewardDataPassthrough(s);
    }

    @Override
    public void onError(AdError adError) {
        GameActivity.onError(adError);
    }

    @Override
    public void onADClick() {
        GameActivity.onADClick();
    }

    @Override
    public void onADShow() {
        GameActivity.onADShow();
    }

    @Override
    public void onADClose() {
        GameActivity.onADClose();
    }

    @Override
    public void onADCached() {
        GameActivity.onADCached();
    }

    @Override
    public void onADComplete() {
        GameActivity.onADComplete();
    }

    @Override
    public void onADPlay(TangramRewardADData tangramRewardADData) {
        GameActivity.onADPlay(tangramRewardADData);
    }
}
