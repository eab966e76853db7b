package com.tencent.wx.gamelive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.evrivel.ue4.GameActivity;
import com.tencent.ilinklive.interfaces.IlinkliveInstance;
import com.unity3d.player.UnityPlayer;

import app.ilink.bridge.IlinkLiveBridge;
import app.ilink.bridge.LiveContext;
import jalnevel.core.ActivityHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameLiveTest {
    GameActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        ActivityHelper.cachedActivity = null;
        JalneVelLive.mInstance = null;
    }

    @After
    public void tearDown() {
        JalneVelLiveWrapper.onDestroy();
    }

    static JalneVelLive live() {
        return JalneVelLive.sharedInstance();
    }

    static String lastJs() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(JalneVelLiveWrapper.getWebView()).getLastEvaluatedJavascript();
    }

    /** The bridge's answer for callbackId, as the page receives it. */
    static JSONObject answer(long callbackId) throws Exception {
        String js = lastJs();
        String head = "WeixinJSBridge.invokeCallbackHandler(" + callbackId + ", ";
        assertTrue(js, js.contains(head));
        return new JSONObject(js.substring(js.indexOf(head) + head.length(), js.length() - 1));
    }

    static IlinkLiveBridge.JsBridge page() {
        return (IlinkLiveBridge.JsBridge) shadowOf(JalneVelLiveWrapper.getWebView()).getJavascriptInterface(JalneVelLive.JS_BRIDGE_NAME);
    }

    void openLive() {
        JalneVelLiveWrapper.init("wxapp", "open1", "token");
        JalneVelLiveWrapper.setLiveUrl("https://live.example/page");
        JalneVelLiveWrapper.loadLiveWebView();
    }

    @Test
    public void initSetsUpCoreBridgeAndContext() {
        JalneVelLiveWrapper.init("wxapp", "open1", "token", JalneVelLiveWrapper.RenderApi_Vulkan);
        assertSame(activity, live().mContext);
        assertTrue(live().mIsVulkan);
        assertEquals("wxapp", IlinkliveInstance.getInstance().ilinkAppid);
        assertNotEquals(0, IlinkliveInstance.getInstance().ilinklive.nativeHandle);
        assertSame(live().mIlinkLiveBridge, IlinkliveInstance.getInstance().mCallbacks.get(IlinkLiveBridge.class.getName()));
        assertSame(live(), ((JalneVelLive.IlinkLiveCallback) LiveContext.Holder.INSTANCE.liveHostListener).gameLive);
        assertSame(activity, LiveContext.Holder.INSTANCE.hostContext);
    }

    @Test
    public void liveWebViewLoadsUrlInOverlay() {
        openLive();
        WebView webView = JalneVelLiveWrapper.getWebView();
        assertTrue(JalneVelLiveWrapper.isWidgetExisted());
        assertEquals("https://live.example/page", shadowOf(webView).getLastLoadedUrl());
        assertSame(webView, LiveContext.Holder.INSTANCE.webView);
        assertNotNull(page());
    }

    @Test
    public void bridgeRequestsAnswerThroughCore() throws Exception {
        openLive();
        page().invokeHandler("finderH5CreateLive", "{\"finderUsername\":\"f\"}", 7);
        JSONObject a = answer(7);
        assertEquals("finderCreateLive", a.getString("cmd"));
        assertEquals("{\"finderUsername\":\"f\"}", a.getString("req"));
        assertEquals("open1", a.getString("open_id"));
        page().invokeHandler("getJsapiVersion", "", 8);
        assertEquals(2, answer(8).getInt("version"));
        page().invokeHandler("noSuchFunction", "{}", 9);
        assertEquals(-1, answer(9).getInt("err_code"));
    }

    @Test
    public void publishProbe() throws Exception {
        openLive();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        JalneVelLiveWrapper.startPublish("rtmp://push.example/live/1");
        System.out.println("STATE " + live().mState + " enc " + live().mVideoEncoder + " js " + lastJs());
    }
}
