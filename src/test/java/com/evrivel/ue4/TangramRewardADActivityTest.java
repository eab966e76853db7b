/*
 * Calls the reward-ad listener callbacks directly, without showing an ad, and checks which of them
 * log to the UE4 tag.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;

import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TangramRewardADActivityTest {
    @Test
    public void rewardAdCallbacksReachTheGame() {
        TangramRewardADActivity listener = new TangramRewardADActivity();
        listener.onADLoad();
        listener.onADExpose();
        listener.onExtraReward("gems");
        listener.onError(new AdError(5004, "no fill"));
        listener.onADClose();

        // onADExpose is absent from the expected list, so exposure is not logged. The error line
        // carries its code and message, and the entries follow call order.
        assertEquals("[onADLoad, onExtraReward gems, onError 5004 no fill, onADClose]",
                ShadowLog.getLogsForTag("UE4").stream().map(l -> l.msg).collect(Collectors.toList()).toString());
    }
}
