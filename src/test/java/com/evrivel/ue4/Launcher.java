/*
 * Builds GameActivity through Robolectric, stores it as the engine player's current activity, and
 * prints the component, the package and the SDK version.
 */
package com.evrivel.ue4;

import com.tencent.wx.gamelive.JalneVelLiveWrapper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (the launcher Activity under Robolectric) and plays the game
 * engine's part: the engine's player holds the activity it runs in, and the engine calls an SDK
 * facade. Run it with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Printing the SDK version makes this one line show that the activity started and that the
        // facade answers a call.
        System.out.println("Started " + activity.getComponentName().flattenToShortString()
                + " (" + activity.getPackageName() + "), engine activity set, game live SDK "
                + JalneVelLiveWrapper.getSdkVersion());
    }
}
