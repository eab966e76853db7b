/*
 * Start Activity that loads the native engine library when the class is first initialized and
 * gives the privacy helper the app context in onCreate. Each lifecycle, result and permission
 * callback is forwarded to the live wrapper after the framework's own handling. The public static
 * ad methods are entry points that only log their event and arguments through LOGGER.
 */
package com.evrivel.ue4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evrerex.systemcall.PrivacyUtils;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.rewardAD.RewardResult;
import com.qq.e.tg.rewardAD.TangramRewardADData;
import com.tencent.wx.gamelive.JalneVelLiveWrapper;

/**
 * The app's start Activity. The game engine runs in it and receives the reward ad events and the
 * traceroute failures through the methods below. It hands its Activity callbacks on to the game
 * live SDK.
 */
public class GameActivity extends Activity {
    /**
     * Shared debug logger; every static ad callback writes through it under the same tag.
     */
    public static final Logger LOGGER = new Logger("UE4");

    static {
        // Runs once during class initialization, so the native method is bound before any instance
        // exists; a missing library makes the class fail to initialize.
        System.loadLibrary("UE4");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done first in onCreate, so the helper holds the application context from then on.
        PrivacyUtils.setAppContext(getApplicationContext());
        LOGGER.debug("GameActivity onCreate");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the wrapper sees every result whatever the request code; matching
        // request codes is left to it.
        JalneVelLiveWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded unfiltered in the same way.
        JalneVelLiveWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle forward follows the super call, so the wrapper reacts after the framework
        // has handled the event.
        JalneVelLiveWrapper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JalneVelLiveWrapper.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        JalneVelLiveWrapper.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JalneVelLiveWrapper.onDestroy();
    }

    /**
     * Implemented in the native library loaded in the static block.
     */
    public native void nativeGetTraceRouteInfo(int code, String info, String error);

    public static void onADLoad() {
        LOGGER.debug("onADLoad");
    }

    public static void onExtraReward(String s) {
        LOGGER.debug("onExtraReward " + s);
    }

    public static void onReward() {
        LOGGER.debug("onReward");
    }

    /**
     * Overload that takes the result object; string concatenation uses its toString, or prints
     * "null".
     */
    public static void onReward(RewardResult rewardResult) {
        LOGGER.debug("onReward " + rewardResult);
    }

    public static void onRewardDataPassthrough(String s) {
        LOGGER.debug("onRewardDataPassthrough " + s);
    }

    /**
     * adError must not be null, since both of its getters are called.
     */
    public static void onError(AdError adError) {
        LOGGER.debug("onError " + adError.getErrorCode() + " " + adError.getErrorMsg());
    }

    public static void onADClick() {
        LOGGER.debug("onADClick");
    }

    public static void onADShow() {
        LOGGER.debug("onADShow");
    }

    public static void onADClose() {
        LOGGER.debug("onADClose");
    }

    public static void onADCached() {
        LOGGER.debug("onADCached");
    }

    public static void onADComplete() {
        LOGGER.debug("onADComplete");
    }

    /**
     * The ad data is logged through its toString.
     */
    public static void onADPlay(TangramRewardADData tangramRewardADData) {
        LOGGER.debug("onADPlay " + tangramRewardADData);
    }

    /**
     * Minimal tag-bound logger that writes at debug level through Log.d.
     */
    public static class Logger {
        private final String tag;

        public Logger(String tag) {
            this.tag = tag;
        }

        public void debug(String message) {
            Log.d(tag, message);
        }
    }
}
