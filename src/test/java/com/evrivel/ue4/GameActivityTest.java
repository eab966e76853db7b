/*
 * Checks that setting up GameActivity leaves the privacy utilities holding the application context
 * itself, the same object rather than an equal copy.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertSame;

import com.evrerex.systemcall.PrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void startSetsPrivacyContext() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(activity.getApplicationContext(), PrivacyUtils.getAppContext());
    }
}
