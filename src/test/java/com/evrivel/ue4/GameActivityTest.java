package com.evrivel.ue4;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evrerex.systemcall.PrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void startSetsPrivacyContextAndForwardsRewardEvents() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(activity.getApplicationContext(), PrivacyUtils.getAppContext());

        new TangramRewardADActivity().onReward();
        assertTrue(ShadowLog.getLogsForTag("UE4").stream().anyMatch(l -> l.msg.equals("onReward")));
    }
}
