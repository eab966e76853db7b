/*
 * Exercises the JalneVelLiveWrapper facade over JalneVelLive inside a Robolectric GameActivity. It
 * covers init wiring the ilink core, bridge and LiveContext; the support check over HTTPS against
 * CheckServer; the floating overlay's scaling, dragging and regions; the page's bridge calls;
 * image picking and cropping; publishing driven by core events; audio permission and routing;
 * WeChat authorization; and release on destroy. Tests play the page by calling the WebView's
 * registered JavaScript interface, and read replies from the last evaluated JavaScript through
 * answer and pageMessage. setUp clears the static instance, cached activity and sent WeChat
 * requests, and tearDown destroys the instance each test built.
 */
package com.tencent.wx.gamelive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.evrivel.ue4.GameActivity;
import com.tencent.ilinklive.interfaces.IlinkLive;
import com.tencent.ilinklive.interfaces.IlinkliveInstance;
import com.tencent.mm.opensdk.modelbiz.WXChannelStartLive;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import app.ilink.bridge.IlinkLiveBridge;
import app.ilink.bridge.LiveContext;
import jalnevel.core.ActivityHelper;
import jalnevel.core.CheckServer;
import jalnevel.jsbridge.OverlayController;
import jalnevel.jsbridge.SetSizeTask;
import jalnevel.jsbridge.SetVisibilityTask;
import jalnevel.jsbridge.TouchRegionTask;
import jalnevel.jsbridge.UnlockRegionTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameLiveTest {
    ActivityController<GameActivity> controller;
    GameActivity activity;
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // init takes its context from here, as the init test checks through mContext.
        UnityPlayer.currentActivity = activity;
        ActivityHelper.cachedActivity = null;
        JalneVelLive.mInstance = null;
        WXAPIFactory.sentRequests.clear();
    }

    @After
    public void tearDown() {
        JalneVelLiveWrapper.onDestroy();
    }

    static JalneVelLive live() {
        return JalneVelLive.sharedInstance();
    }

    /**
     * Idles the main looper first, because evaluations are posted. Only the last evaluated script
     * is returned, so each check has to follow directly the call it checks.
     */
    static String lastJs() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(JalneVelLiveWrapper.getWebView()).getLastEvaluatedJavascript();
    }

    /** The bridge's answer for callbackId, as the page receives it. */
    static JSONObject answer(long callbackId) throws Exception {
        String js = lastJs();
        // Example: for callback id 40 the script reads "WeixinJSBridge.invokeCallbackHandler(40,
        // {...})". Cutting the head and the last character leaves the JSON object. The check fails
        // if the last script answered a different id.
        String head = "WeixinJSBridge.invokeCallbackHandler(" + callbackId + ", ";
        assertTrue(js, js.contains(head));
        return new JSONObject(js.substring(js.indexOf(head) + head.length(), js.length() - 1));
    }

    /** The last message the page got through invokeJs. */
    static JSONObject pageMessage() throws Exception {
        String js = lastJs();
        // Parsed the same way as answer, with the trailing ')' dropped. It works only if the
        // script ends directly after the JSON, as the subscribeHandler call does.
        String head = "subscribeHandler('onGameMessage', ";
        assertTrue(js, js.contains(head));
        return new JSONObject(js.substring(js.indexOf(head) + head.length(), js.length() - 1));
    }

    static IlinkLiveBridge.JsBridge page() {
        // The object registered under JS_BRIDGE_NAME, which the page's script calls. Invoking it
        // here acts as the page.
        return (IlinkLiveBridge.JsBridge) shadowOf(JalneVelLiveWrapper.getWebView()).getJavascriptInterface(JalneVelLive.JS_BRIDGE_NAME);
    }

    /** The callback the ilink core calls for its events. */
    static IlinkLive.Callback core() {
        // The core keeps its callbacks keyed by class name. This looks up the one registered for
        // IlinkLiveBridge.
        return IlinkliveInstance.getInstance().mCallbacks.get(IlinkLiveBridge.class.getName());
    }

    /**
     * Opens the overlay on the given page url and records every state change by name, and every
     * error as "error <code>", in events.
     */
    void openLive() {
        JalneVelLiveWrapper.init("wxapp", "open1", "token");
        JalneVelLiveWrapper.setLiveUrl("https://live.example/page");
        JalneVelLiveWrapper.loadLiveWebView();
        JalneVelLiveWrapper.setLiveEventDelegate(new ILiveEventDelegate() {
            public void onLiveStateChanged(String state) {
                events.add(state);
            }

            public void onLiveError(int errCode) {
                events.add("error " + errCode);
            }
        });
    }

    @Test
    public void initSetsUpCoreBridgeAndContext() {
        // The Vulkan render constant sets mIsVulkan. A nonzero nativeHandle shows that the core's
        // native side was created.
        JalneVelLiveWrapper.init("wxapp", "open1", "token", JalneVelLiveWrapper.RenderApi_Vulkan);
        assertSame(activity, live().mContext);
        assertTrue(live().mIsVulkan);
        assertEquals("wxapp", IlinkliveInstance.getInstance().ilinkAppid);
        assertNotEquals(0, IlinkliveInstance.getInstance().ilinklive.nativeHandle);
        assertSame(live().mIlinkLiveBridge, core());
        assertSame(live(), ((JalneVelLive.IlinkLiveCallback) LiveContext.Holder.INSTANCE.liveHostListener).gameLive);
        assertSame(activity, LiveContext.Holder.INSTANCE.hostContext);
    }

    @Test
    public void coreListenerAddedBeforeInitGetsEventsAfterEachInit() {
        IlinkliveInstance ilink = IlinkliveInstance.getInstance();
        // A proxy listener that records each callback's method name and first argument. It is
        // added before the core has been initialised at all.
        IlinkLive.Callback listener = (IlinkLive.Callback) Proxy.newProxyInstance(IlinkLive.Callback.class.getClassLoader(),
                new Class<?>[]{IlinkLive.Callback.class}, (proxy, method, args) -> events.add(method.getName() + " " + args[0]));
        ilink.AddIlinkLiveCallback(listener);
        ilink.InitIlinkLive("token", "wxapp", JalneVelLive.CLIENT_TYPE_ANDROID, false, "open1");
        ilink.ilinklive.jsLogout(70);
        // Re-initialising with another appid keeps the listener registered, so both logouts reach
        // it.
        ilink.InitIlinkLive("token", "wxapp2", JalneVelLive.CLIENT_TYPE_ANDROID, false, "open1");
        ilink.ilinklive.jsLogout(71);
        assertEquals(List.of("onJsLogoutComplete 70", "onJsLogoutComplete 71"), events);
    }

    @Test
    public void checkSupportAnswersFromServer() throws Exception {
        // The default factory is static, and is restored in finally so that later HTTPS in this
        // JVM does not keep using the check server's factory.
        SSLSocketFactory old = HttpsURLConnection.getDefaultSSLSocketFactory();
        try (CheckServer server = new CheckServer()) {
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
            JalneVelLiveWrapper.init("wxapp", "open1", "token");
            // Callbacks may arrive on another thread, so each result is awaited for up to 20 s.
            BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
            ICheckSupportCallback cb = (code, msg) -> results.add(code + " " + msg);
            // An appid, source 2 and true answer "0 ok". The stored server config echoes the
            // appid, the source and the device model, which is "robolectric" under Robolectric.
            JalneVelLiveWrapper.checkSupport("wxapp", 2, true, cb);
            assertEquals("0 ok", results.poll(20, TimeUnit.SECONDS));
            JSONObject config = new JSONObject(JalneVelLiveWrapper.getServerConfigInfo());
            assertEquals("wxapp", config.getString("appid"));
            assertEquals(2, config.getInt("source"));
            assertEquals("robolectric", config.getJSONObject("device_info").getString("model"));
            // With an empty appid and the flag false, the request still reaches the server: its
            // body has device_info null, and the answer is "-1 appid missing".
            JalneVelLiveWrapper.checkSupport("", false, cb);
            assertEquals("-1 appid missing", results.poll(20, TimeUnit.SECONDS));
            assertTrue(server.lastBody.contains("\"device_info\":null"));
            // The overload taking an activity sends source 0.
            JalneVelLiveWrapper.checkSupport("wxapp", activity, false, cb);
            assertEquals("0 ok", results.poll(20, TimeUnit.SECONDS));
            assertEquals(0, new JSONObject(server.lastBody).getInt("source"));

            // Both an HTTP 500 and a 200 whose body is not JSON map to "-8 Network/Server error!".
            server.status = 500;
            JalneVelLiveWrapper.checkSupport("wxapp", 0, true, cb);
            assertEquals("-8 Network/Server error!", results.poll(20, TimeUnit.SECONDS));
            server.status = 200;
            server.rawAnswer = "<html>busy</html>";
            JalneVelLiveWrapper.checkSupport("wxapp", 0, true, cb);
            assertEquals("-8 Network/Server error!", results.poll(20, TimeUnit.SECONDS));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(old);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void overlayScalesDragsAndClamps() {
        openLive();
        assertTrue(JalneVelLiveWrapper.isWidgetExisted());
        assertEquals("https://live.example/page", shadowOf(JalneVelLiveWrapper.getWebView()).getLastLoadedUrl());
        assertSame(JalneVelLiveWrapper.getWebView(), LiveContext.Holder.INSTANCE.webView);
        OverlayController overlay = live().mLiveControllerView;
        // Sizes and rectangles handed to the overlay are multiplied by this scale. SetSize 400 by
        // 300 becomes 600 by 450 px.
        assertEquals(1.5f, overlay.scale, 0f);
        new SetSizeTask(overlay, 400, 300).run();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.container.getLayoutParams();
        assertEquals(600, lp.width);
        // A drag of 5000 px each way stops at the far edge: x = 1080 - 600 = 480 and y = 1920 -
        // 450 = 1470.
        drag(100, 100, 5000, 5000);
        assertEquals(1080 - 600, lp.x);
        assertEquals(1920 - 450, lp.y);
        // The window follows the finger, so the finger stays at the pressed point of the view.
        int[] clicks = {0};
        overlay.webView.setOnClickListener(v -> clicks[0]++);
        long t = SystemClock.uptimeMillis();
        // The press is at raw x 300. The move and up events below have raw x 100, while
        // setLocation keeps their view x at 300. The window therefore moves by -200, from 480 to
        // 280, and the consumed drag produces no click.
        overlay.webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, 100, 100, 0);
            event.setLocation(300, 100);
            assertTrue(overlay.webView.dispatchTouchEvent(event));
        }
        assertEquals(1080 - 600 - 200, lp.x);
        assertEquals(0, clicks[0]);
        // Dragging 9000 px to the left stops at x = 0.
        drag(100, 100, -9000, 50);
        assertEquals(0, lp.x);
        // A press inside the scroll range scrolls the page instead of moving the window.
        overlay.enableScroll(true, new Rect(0, 0, 100, 100));
        // The 100 by 100 scroll rectangle is scaled by 1.5 to 150 by 150.
        assertEquals(new Rect(0, 0, 150, 150), overlay.touchListener.scrollRange);
        // The press at 50, 50 falls inside the scroll range, so the window stays at x = 0.
        drag(50, 50, 300, 300);
        assertEquals(0, lp.x);
        new TouchRegionTask(overlay, new Rect(10, 20, 110, 220)).run();
        // The region 10, 20, 110, 220 is scaled by 1.5 to 15, 30, 165, 330.
        assertEquals(new Rect(15, 30, 165, 330), overlay.touchRegion.getBounds());
        new UnlockRegionTask(overlay).run();
        // After unlock, the touch handler uses the overlay's own touch region as its touchable
        // region.
        assertSame(overlay.touchRegion, overlay.touchHandler.touchableRegion);

        // The page's hide call, run on the main looper, sets the container to GONE. The close call
        // removes the widget and WebView within 300 ms.
        page().invokeHandler("finderH5HideWebView", "{}", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.container.getVisibility());
        new SetVisibilityTask(overlay, true).run();
        assertEquals(View.VISIBLE, overlay.container.getVisibility());
        page().invokeHandler("finderH5CloseWebView", "{}", 2);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertFalse(JalneVelLiveWrapper.isWidgetExisted());
        assertNull(JalneVelLiveWrapper.getWebView());
    }

    /**
     * Presses, moves once and lifts, all with the same timestamp. obtain sets both view and raw
     * coordinates to the given values.
     */
    void drag(int x, int y, int dx, int dy) {
        View webView = live().mLiveControllerView.webView;
        long t = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void bridgeRequestsAnswerThroughCore() throws Exception {
        openLive();
        // Each pair maps a page handler name to the cmd its answer carries. Every answer carries
        // the openId from init and echoes the request as req, except finderInit, whose req is not
        // compared.
        String[][] calls = {{"finderH5ExtTransfer", "sendTransferRequest"}, {"finderH5Init", "finderInit"},
                {"finderH5PrepareLive", "finderLivePrepare"}, {"finderH5CreateLive", "finderCreateLive"},
                {"finderH5CloseLive", "finderCloseLive"}, {"finderH5JoinLive", "finderJoinLive"},
                {"finderH5SetAnchorStatus", "finderSetAnchorStatus"}, {"sendAppRequest", "jsSendAppRequest"}};
        // Ids start at 10 and rise by one, so each answer is matched by its own callback id.
        long id = 10;
        for (String[] call : calls) {
            page().invokeHandler(call[0], "{\"n\":" + id + "}", id);
            JSONObject a = answer(id);
            assertEquals(call[1], a.getString("cmd"));
            assertEquals("open1", a.getString("open_id"));
            if (!call[1].equals("finderInit")) {
                assertEquals("{\"n\":" + id + "}", a.getString("req"));
            }
            id++;
        }
        // Without a login, autoLogin answers logined false and logout answers err_code -1. The
        // version query answers 2, and the page's log call is written under tag H5.
        page().invokeHandler("autoLogin", "", 30);
        assertFalse(answer(30).getBoolean("logined"));
        page().invokeHandler("logout", "", 31);
        assertEquals(-1, answer(31).getInt("err_code"));
        page().invokeHandler("getJsapiVersion", "", 32);
        assertEquals(2, answer(32).getInt("version"));
        page().invokeHandler("log", "{\"level\":\"warn\",\"msg\":\"from page\"}", 33);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from page", ShadowLog.getLogsForTag("H5").get(0).msg);
        page().invokeHandler("switchToFrontCamera", "{}", 34);
        // An unknown handler answers -1 with its name in err_msg.
        page().invokeHandler("noSuchFunction", "{}", 35);
        JSONObject unknown = answer(35);
        assertEquals(-1, unknown.getInt("err_code"));
        assertEquals("Not supported this function yet:noSuchFunction", unknown.getString("err_msg"));
    }

    /** MediaStore of the test device: the inserted pictures' display names, found by name. */
    public static class MediaStoreProvider extends ContentProvider {
        final List<String> names = new ArrayList<>();

        /**
         * A content provider registered under the MediaStore authority that keeps only inserted
         * display names. Row ids are list positions plus one.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns one row, holding the id, for each stored name equal to the first selection
         * argument. Because each row has a single value, the projection must name exactly one
         * column.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < names.size(); i++) {
                if (args[0].equals(names.get(i))) {
                    cursor.addRow(new Object[]{i + 1L});
                }
            }
            return cursor;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // The id returned is the new list size, so the first insert is id 1.
            names.add(values.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
            return ContentUris.withAppendedId(uri, names.size());
        }

        public int delete(Uri uri, String selection, String[] args) {
            int i = names.indexOf(args[0]);
            // The slot is overwritten with "deleted" rather than removed, so the other rows keep
            // their ids. The result is 1 when the name was found and the old value was not null.
            return i < 0 ? 0 : names.set(i, "deleted") == null ? 0 : 1;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void chooseImageCropsAndUploadStripsIdPrefix() throws Exception {
        // Installs the provider so the image flow's inserts, queries and deletes land in
        // media.names.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        openLive();
        ShadowActivity shadowActivity = shadowOf((Activity) activity);
        // With cropping on, the first request picks an image. The picked uri is then passed
        // unchanged to a crop request.
        page().invokeHandler("chooseImage", "{\"disable_crop\":false}", 40);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowActivity.getNextStartedActivityForResult();
        assertEquals(JalneVelLive.REQUEST_PICK_IMAGE, pick.requestCode);
        shadowActivity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        ShadowActivity.IntentForResult crop = shadowActivity.getNextStartedActivityForResult();
        assertEquals(JalneVelLive.REQUEST_CROP_IMAGE, crop.requestCode);
        assertEquals("content://media/external/images/media/99", crop.intent.getData().toString());
        // The crop's output is the first inserted row, id 1, which reads as three bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // After the crop result, those bytes are copied under the cache's tmppic directory and the
        // MediaStore row is deleted. The page gets a local id that is LOCAL_ID_PREFIX followed by
        // the file path.
        shadowActivity.receiveResult(crop.intent, Activity.RESULT_OK, null);
        String localId = answer(40).getJSONArray("localIds").getString(0);
        assertTrue(localId, localId.startsWith("ilinklive://localimage/"));
        String path = localId.substring(JalneVelLive.LOCAL_ID_PREFIX.length());
        assertTrue(path.startsWith(activity.getCacheDir() + "/tmppic/"));
        assertEquals(3, new File(path).length());
        assertEquals("deleted", media.names.get(0));

        page().invokeHandler("uploadMediaFile", new JSONObject().put("localId", localId).toString(), 41);
        JSONObject upload = answer(41);
        assertEquals("file://" + path, upload.getString("mediaUrl"));
        assertEquals(3, upload.getInt("size"));
        page().invokeHandler("uploadMediaFile", "{}", 42);
        assertEquals("get filepath err", answer(42).getString("err_msg"));
        page().invokeHandler("uploadMediaFile", "{\"localId\":\"ilinklive://\"}", 45);
        assertEquals("get filepath err", answer(45).getString("err_msg"));

        // Cancelled crop, and a denied storage permission when cropping is off.
        page().invokeHandler("chooseImage", "{\"disable_crop\":false}", 43);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled crop answers with an empty localIds array.
        JalneVelLiveWrapper.onActivityResult(JalneVelLive.REQUEST_CROP_IMAGE, Activity.RESULT_CANCELED, null);
        assertEquals(0, answer(43).getJSONArray("localIds").length());
        // With cropping off, the storage permission is requested instead, and a denial answers
        // with an empty localIds array.
        page().invokeHandler("chooseImage", "{\"disable_crop\":true}", 44);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JalneVelLive.REQUEST_STORAGE_PERMISSION, shadowActivity.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(JalneVelLive.REQUEST_STORAGE_PERMISSION, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, answer(44).getJSONArray("localIds").length());
    }

    @Test
    public void publishFollowsCoreEvents() throws Exception {
        openLive();
        // A valid rtmp url reports STARTING and then LIVING before startPublish returns. The page
        // gets stream_info with the url, the openId as stream_id, and mute true, since no audio is
        // recorded.
        JalneVelLiveWrapper.startPublish("rtmp://push.example/live/1");
        assertEquals(List.of("LIVE_STATE_STARTING", "LIVE_STATE_LIVING"), events);
        JSONObject report = pageMessage();
        assertEquals("stream_info", report.getString("type"));
        assertEquals("rtmp://push.example/live/1", report.getString("url"));
        assertEquals("open1", report.getString("stream_id"));
        assertTrue(report.getBoolean("mute"));

        // Rtmp state 0 counts a reconnect and makes the encoder resend SPS/PPS. The next report is
        // forwarded to the page and resets the count to 0.
        core().onRtmpStateNotifyEvent(0);
        assertEquals(1, live().mReconnectCount);
        assertTrue(live().mVideoEncoder.mResendSpsPps);
        core().onRtmpReportDataEvent("{\"fps\":30}".getBytes());
        assertEquals(30, pageMessage().getInt("fps"));
        assertEquals(0, live().mReconnectCount);
        core().onVideoBitrateAdjustEvent(800);
        core().onVideoEncodeAdjustEvent("{\"force_keyframe\":true}".getBytes());
        assertTrue(ShadowLog.getLogsForTag("JalneVelLive").stream().anyMatch(l -> l.msg.equals("adjustBitrate:800")));
        // While living, a url update followed by a start event leaves the current url (live/1) in
        // place.
        core().onRtmpUrlUpdateEvent("rtmp://push.example/live/2");
        core().onLiveStartEvent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rtmp://push.example/live/1", live().mRtmpUrl);
        core().onAuthorizationExpiredEvent();
        assertEquals("authorization_expired", pageMessage().getString("type"));

        // Stopping returns the state to IDLE and drops the encoder.
        JalneVelLiveWrapper.stopPublish();
        assertEquals(JalneVelLive.LiveState.LIVE_STATE_IDLE, live().mState);
        assertNull(live().mVideoEncoder);
        // Idle: the core's next url and start publish again.
        core().onRtmpUrlUpdateEvent("rtmp://push.example/live/2");
        // The url update, start and stop events all run before the looper is idled. The end state
        // is LIVING on live/2, which the page sees in a new stream_info.
        core().onLiveStartEvent();
        core().onLiveStopEvent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JalneVelLive.LiveState.LIVE_STATE_LIVING, live().mState);
        assertEquals("rtmp://push.example/live/2", pageMessage().getString("url"));
        // Closing the live from the page also stops publishing.
        page().invokeHandler("finderH5CloseLive", "{}", 50);
        assertEquals("finderCloseLive", answer(50).getString("cmd"));
        assertEquals(JalneVelLive.LiveState.LIVE_STATE_IDLE, live().mState);

        events.clear();
        // A url that is not rtmp reports STARTING, then error -1, then IDLE.
        JalneVelLiveWrapper.startPublish("http://not-rtmp");
        assertEquals(List.of("LIVE_STATE_STARTING", "error -1", "LIVE_STATE_IDLE"), events);
    }

    @Test
    public void audioRecordAsksPermissionAndRoutes() throws Exception {
        openLive();
        AudioManager audioManager = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        // The flag 3 given here appears later in the AudioCollector log when recording starts.
        JalneVelLiveWrapper.setAudioProcessFlagHw(3);
        JalneVelLiveWrapper.enableInnerAudioRecord(true);
        JalneVelLiveWrapper.startPublish("rtmp://push.example/live/1");
        // Without the permission and without leave to ask for it, nothing records.
        assertNull(shadowOf((Activity) activity).getLastRequestedPermission());
        assertTrue(live().mIsMute);
        // Once permission requests are allowed, enabling recording asks for the microphone.
        // Granting unmutes, and switches to communication mode with the speaker on.
        JalneVelLiveWrapper.enableInnerAudioPermissionAuth(true);
        JalneVelLiveWrapper.enableInnerAudioRecord(true);
        assertEquals(JalneVelLive.REQUEST_AUDIO_PERMISSION, shadowOf((Activity) activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        JalneVelLiveWrapper.onRequestPermissionsResult(JalneVelLive.REQUEST_AUDIO_PERMISSION, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(live().mIsMute);
        assertTrue(ShadowLog.getLogsForTag("AudioCollector").stream().anyMatch(l -> l.msg.equals("startAudio flag:3")));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        assertTrue(audioManager.isSpeakerphoneOn());

        // A headset plug event with state 1 switches back to normal mode with the speaker off.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertFalse(audioManager.isSpeakerphoneOn());

        ByteBuffer pcm = ByteBuffer.allocateDirect(640);
        // A 640-byte direct buffer is fed through the game, microphone and remote PCM inputs. The
        // next report shows mute false, since recording is on.
        JalneVelLiveWrapper.sendGamePcm(pcm, 640, 48000, 2, JalneVelLiveWrapper.AUDIO_FORMAT_S16);
        JalneVelLiveWrapper.sendRecordPcm(pcm, 640, 16000, 1);
        JalneVelLiveWrapper.sendRemotePcm(pcm, 640, 16000, 1);
        core().onRtmpReportDataEvent("{}".getBytes());
        assertFalse(pageMessage().getBoolean("mute"));
        // Disabling recording mutes again and restores normal audio mode.
        JalneVelLiveWrapper.enableInnerAudioRecord(false);
        assertTrue(live().mIsMute);
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
    }

    @Test
    public void gameAndWeChatMessagesReachPage() {
        openLive();
        JalneVelLiveWrapper.postGameMessage("{\"score\":3}");
        // A game message is inserted verbatim into a subscribeHandler call, guarded by a check
        // that WeixinJSBridge exists.
        assertEquals("typeof WeixinJSBridge !== 'undefined' && WeixinJSBridge.subscribeHandler('onGameMessage', {\"score\":3})", lastJs());
        JalneVelLiveWrapper.onMessageFromWeChat("{\"from\":\"wx\"}");
        assertTrue(lastJs().endsWith("subscribeHandler('onMessageFromWeChat', {\"from\":\"wx\"})"));
    }

    @Test
    public void authorizeThroughWxApiLogsPageIn() throws Exception {
        openLive();
        // Before a WeChat API is set, authorization answers -1. Afterwards it sends an auth
        // request with the channels livestream scope and waits for authorizeFinish.
        page().invokeHandler("requireAuthorize", "{}", 60);
        assertEquals(-1, answer(60).getInt("err_code"));
        JalneVelLiveWrapper.setWxApi(WXAPIFactory.createWXAPI(activity, "wxapp"));
        page().invokeHandler("requireAuthorize", "{}", 61);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("snsapi_channels_livestream", ((SendAuth.Req) WXAPIFactory.sentRequests.get(0)).scope);
        // Code 0 answers the pending call with err_code 0 and the bytes as the auth string. A
        // later -4 with no data answers err_code -4.
        JalneVelLiveWrapper.authorizeFinish(0, "code=abc".getBytes());
        JSONObject login = answer(61);
        assertEquals(0, login.getInt("err_code"));
        assertEquals("code=abc", login.getString("auth"));
        page().invokeHandler("requireAuthorize", "{}", 63);
        shadowOf(Looper.getMainLooper()).idle();
        JalneVelLiveWrapper.authorizeFinish(-4, null);
        assertEquals(-4, answer(63).getInt("err_code"));

        // Until supportStartChannelLive(true), a url update sends nothing: the count stays at the
        // two auth requests. Afterwards the update sends a channel start request carrying the rtmp
        // url and the openId.
        core().onRtmpUrlUpdateEvent("rtmp://push.example/live/3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, WXAPIFactory.sentRequests.size());
        JalneVelLiveWrapper.supportStartChannelLive(true);
        core().onRtmpUrlUpdateEvent("rtmp://push.example/live/4");
        shadowOf(Looper.getMainLooper()).idle();
        WXChannelStartLive.Req req = (WXChannelStartLive.Req) WXAPIFactory.sentRequests.get(2);
        assertEquals("rtmp://push.example/live/4", new JSONObject(req.liveJsonInfo).getString("rtmp_url"));
        assertEquals("open1", req.openId);
    }

    @Test
    public void logUploadCompletionReachesPage() throws Exception {
        openLive();
        // A log upload request from the core ends with an uploadLogStatus message with code 0 to
        // the page.
        core().onRequestUploadLogfilesEvent("{\"day\":1}".getBytes());
        JSONObject status = pageMessage();
        assertEquals("uploadLogStatus", status.getString("type"));
        assertEquals(0, status.getInt("code"));
    }

    @Test
    public void lifecycleDrivesPublishingAndDestroyReleases() {
        openLive();
        // The width and bitrate given here reach the encoder's input format: 640 and 800000.
        JalneVelLiveWrapper.setMediaFormat(640, 360, 24, 800000, 1, 0.5f);
        JalneVelLiveWrapper.startPublish("rtmp://push.example/live/1");
        MediaFormat format = live().mVideoEncoder.mCodec.getInputFormat();
        assertEquals(640, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(800000, format.getInteger(MediaFormat.KEY_BIT_RATE));
        // Pausing and resuming with onDraw calls in between, followed by a focus gain, leads to a
        // key frame request logged with resendSpsPps false.
        controller.pause();
        JalneVelLiveWrapper.onDraw();
        controller.resume();
        JalneVelLiveWrapper.onDraw();
        controller.windowFocusChanged(true);
        assertTrue(ShadowLog.getLogsForTag("JalneVelLive").stream().anyMatch(l -> l.msg.equals("requestKeyFrame resendSpsPps:false")));
        assertEquals("1.0.0", JalneVelLiveWrapper.getSdkVersion());
        assertTrue(JalneVelLiveWrapper.getNativeCaptureLibraryPath().endsWith("/libnativeCapture.so"));

        // Destroying the activity returns to IDLE, removes the widget, releases the ilink core and
        // clears both the host listener and the core callbacks.
        controller.pause().stop().destroy();
        assertEquals(JalneVelLive.LiveState.LIVE_STATE_IDLE, live().mState);
        assertFalse(JalneVelLiveWrapper.isWidgetExisted());
        assertNull(IlinkliveInstance.getInstance().ilinklive);
        assertNull(LiveContext.Holder.INSTANCE.liveHostListener);
        assertTrue(IlinkliveInstance.getInstance().mCallbacks.isEmpty());
    }

    @Test
    public void audioProcessFlagCopiesModelAssets() throws Exception {
        JalneVelLiveWrapper.init("wxapp", "open1", "token");
        // After init the helper returns the activity, even though setUp cleared its cached value.
        assertSame(activity, ActivityHelper.getActivity(1));
        // Flag 1 copies the audioProc asset directory into the cache, including a non-empty
        // model.txt. Copying an asset name that does not exist returns false.
        JalneVelLiveWrapper.setAudioProcessFlag(1);
        assertTrue(new File(activity.getCacheDir(), "audioProc/model.txt").length() > 0);
        assertFalse(ActivityHelper.copyAssetsToCache(activity, "noSuchAsset"));
        // A file of the directory that cannot be written fails the directory's copy.
        File dir = new File(activity.getCacheDir(), "audioProc");
        // Replaces the directory with a plain file of the same name, so the copy cannot create it.
        assertTrue(new File(dir, "model.txt").delete() && dir.delete() && dir.createNewFile());
        assertFalse(ActivityHelper.copyAssetsToCache(activity, "audioProc"));
    }
}
