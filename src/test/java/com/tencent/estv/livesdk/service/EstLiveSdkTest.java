/*
 * Drives the live SDK's game-side entry points in ESTPluginManager end to end under Robolectric,
 * with both plugin services bound in-process and an EstServer answering the SDK's network calls.
 * setUp resets every static singleton the flow keeps between tests, points the release host
 * property at the server and binds the services. Most tests then call init and wait for the game's
 * success message before probing availability gates, plugin screens, the float player,
 * reconnection, the game facade and plugin-to-game calls. Messages reaching the game are read from
 * UnityPlayer.sentMessages or Cocos2dxJavascriptJavaBridge.evaluated, polled by await, which also
 * pumps the main looper.
 */
package com.tencent.estv.livesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.tencent.estv.floatwindow.service.OverlayUtil;
import com.tencent.estv.host.PluginManagerWrap;
import com.tencent.estv.livesdk.ForegroundCheck;
import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.gameproc.ESTGameData;
import com.tencent.estv.livesdk.gameproc.ESTPluginManager;
import com.tencent.estv.livesdk.pluginproc.ESTGameCallback;
import com.tencent.estv.livesdk.pluginproc.ESTPluginExecutor;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.InitState;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.SPUtils;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;
import com.tencent.estv.shadow.common.whitelist.PluginCallback;
import com.google.gson.JsonParser;
import com.tencent.gcloud.msdk.api.friend.MSDKFriend;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.webview.MSDKWebView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The live SDK through ESTPluginManager, with the plugin service bound and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EstLiveSdkTest {
    /**
     * The message a successful init sends to the game: object EST and method OnMsg come from
     * param, and the payload is type 3 with data 1. A failed init sends the same type with data 0.
     */
    static final String OK = "EST|OnMsg|{\"type\":\"3\",\"data\":\"1\"}";
    /**
     * A new server is built in every setUp and stopped in tearDown, so tests never share its
     * config maps or lists.
     */
    EstServer server;
    Application app;
    Activity activity;
    /**
     * Each PluginCallback answer is appended as "code data" in call order, and tests compare the
     * whole list through its toString.
     */
    final List<String> results = new ArrayList<>();
    final PluginCallback record = (code, data) -> results.add(code + " " + data);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The secret here must equal the secretKey that param passes, or init fails the signature
        // check, as initFailsWhenTheSignatureDoesNotMatch shows with "wrong".
        server = new EstServer("s3cret", app.getPackageName());
        // One product tab with id live and switch 1. This makes available("live") answer type 1
        // while an unlisted id such as "other" answers type 2.
        server.productTabs.add(JsonParser.parseString("{\"product_id\":\"live\",\"product_name\":\"Live\",\"product_switch\":1}"));
        // Set before any init so the SDK's release host resolves to this server's url.
        System.setProperty("estv.host.RELEASE", server.url());
        // These singletons keep their fields between tests run in the same JVM, so each is reset
        // here. Without this, a later init would see an earlier test's state, controller or init
        // parameters.
        InitState.curState = InitState.UNINITIALIZED;
        ESTPluginStarter.getInstance().mPluginController = null;
        set(ESTPluginStarter.class, ESTPluginStarter.getInstance(), "mShouldReInit", true);
        set(PluginManagerWrap.class, null, "sInstance", null);
        InitData.getInstance().popupWinCfg = null;
        ESTGameData.getInstance().initParam = null;
        // Cleared so that await on OK cannot match a message left over from an earlier test.
        UnityPlayer.sentMessages.clear();
        // Robolectric normally fires onServiceDisconnected when a service is unbound. Turning that
        // off means disconnects happen only where a test calls onServiceDisconnected itself, which
        // the reconnect tests rely on.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // For each service, the binder returned by a real onBind is registered for its intent. A
        // bindService call with that intent then connects in-process to that binder.
        for (Class<?> c : new Class<?>[]{PluginProcessService.class, PluginService.class}) {
            Intent intent = new Intent(app, c);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c),
                    ((android.app.Service) Robolectric.setupService((Class) c)).onBind(intent));
        }
        // A created, started and resumed Activity that acts as the host game screen for init and
        // for starting plugin activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a field through reflection, including private ones. Pass null as o for a static
     * field. getDeclaredField only finds fields declared on c itself, not inherited ones.
     */
    static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * Checks the condition first, so a condition that already holds returns at once. Otherwise it
     * polls up to 1500 times, 20 ms apart (about 30 s), idling the main looper each round so
     * posted work can run. On timeout it fails with every ShadowLog entry joined line by line, to
     * show where the flow stopped.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            if (condition.call()) return;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met " + org.robolectric.shadows.ShadowLog.getLogs().stream().map(l -> l.tag + ": " + l.msg).collect(java.util.stream.Collectors.joining("\n")));
    }

    /**
     * Builds the init JSON. Only adultType and secretKey vary between tests. gameCallObjName and
     * gameCallObjMethod are what give every game message its "EST|OnMsg|" prefix.
     */
    static String param(String adultType, String secret) {
        return "{\"sdkAppId\":\"app1\",\"secretKey\":\"" + secret + "\",\"openId\":\"o1\",\"gameUid\":\"u1\",\"adultType\":\""
                + adultType + "\",\"gameCallObjName\":\"EST\",\"gameCallObjMethod\":\"OnMsg\"}";
    }

    /**
     * Initialises with the matching secret and mode 1, then blocks until the game has received OK.
     * Every test that needs a working SDK starts here.
     */
    void init(String adultType) throws Exception {
        ESTPluginManager.init(activity, param(adultType, "s3cret"), 1);
        await(() -> UnityPlayer.sentMessages.contains(OK));
    }

    @Test
    public void initRunsTheFlowAndTellsTheGame() throws Exception {
        // The assertions below show this value surfacing in appConfig as "bugly-3".
        server.skinVer = 3;
        init("1");
        // With adultType "1" the flow ends in INITIALIZED_NATIVE, with plugin version 2 and an
        // auth token of "token-" plus the openId from param.
        assertEquals(InitState.INITIALIZED_NATIVE, InitState.curState);
        assertEquals(2, InitData.getInstance().pluginVersion);
        assertEquals("token-o1", InitData.getInstance().authInfo.auth_token);
        assertTrue(InitData.getInstance().appConfig.contains("bugly-3"));
        // A second init with clientType 2 and mode 4 delivers the same type 3 payload through the
        // Cocos2dx JavaScript bridge instead. The payload appears there as an escaped string
        // argument to ESTGameCallback.
        ESTPluginManager.init(activity, param("1", "s3cret").replace("}", ",\"clientType\":2}"), 4);
        await(() -> Cocos2dxJavascriptJavaBridge.evaluated.contains("ESTGameCallback(\"{\\\"type\\\":\\\"3\\\",\\\"data\\\":\\\"1\\\"}\")"));
    }

    @Test
    public void initFailsWhenTheSignatureDoesNotMatch() throws Exception {
        // A secret that differs from the server's makes init report data 0 to the game and leaves
        // the state UNINITIALIZED.
        ESTPluginManager.init(activity, param("1", "wrong"), 1);
        await(() -> UnityPlayer.sentMessages.contains("EST|OnMsg|{\"type\":\"3\",\"data\":\"0\"}"));
        assertEquals(InitState.UNINITIALIZED, InitState.curState);
    }

    @Test
    public void availableAndSwitches() throws Exception {
        // The same switch read with two spellings: "1" reads as on, while "true" reads as off. A
        // key missing from the config, such as huawei_fix_switch, reads as off too.
        server.config.put("floatwindow_switch", "1");
        server.config.put("popup_win_switch", "true");
        init("1");
        // Type 1 for a listed product whose switch is 1, and type 2 for an id that is not listed.
        assertEquals("{\"type\":\"1\"}", ESTPluginManager.available("live"));
        assertEquals("{\"type\":\"2\"}", ESTPluginManager.available("other"));
        assertTrue(ESTPluginManager.available2());
        assertTrue(ESTPluginManager.getSwitch("floatwindow_switch"));
        assertFalse(ESTPluginManager.getSwitch("popup_win_switch"));
        assertFalse(ESTPluginManager.getSwitch("huawei_fix_switch"));
    }

    @Test
    public void antiAddictionGateNeedsAnAdultType() throws Exception {
        // Anti-addiction is switched on with a watch time of 30, and init runs with an empty
        // adultType.
        server.config.put("anti_addiction_switch", "1");
        server.config.put("anti_addiction_watch_time", "30");
        init("");
        assertEquals("30", ESTUtil.getCfg(InitData.getInstance().authInfo, "anti_addiction_watch_time"));
        // While the anti-addiction switch is on and adultType is empty, available answers type 3
        // and available2 and openCommunity refuse. Setting adultType to "1" afterwards lifts the
        // gate without a new init, so it is read on every call.
        assertEquals("{\"type\":\"3\"}", ESTPluginManager.available("live"));
        assertFalse(ESTPluginManager.available2());
        assertFalse(ESTPluginManager.openCommunity("https://community"));
        InitData.getInstance().initParamBean.adultType = "1";
        assertEquals("{\"type\":\"1\"}", ESTPluginManager.available("live"));
    }

    @Test
    public void initStateGates() throws Exception {
        // Before any init, available answers type 3.
        assertEquals("{\"type\":\"3\"}", ESTPluginManager.available("live"));
        init("1");
        ESTPluginExecutor executor = ESTPluginExecutor.Holder.INSTANCE;
        // INITIALIZED_H5 still counts as available, but showFloatPlayer refuses in this state
        // while the executor's closeFloatPlayer succeeds.
        InitState.curState = InitState.INITIALIZED_H5;
        assertEquals("{\"type\":\"1\"}", ESTPluginManager.available("live"));
        assertFalse(ESTPluginManager.showFloatPlayer("live", "{}"));
        assertTrue(executor.closeFloatPlayer(app, "{}"));
        // While INITIALIZING, executor.init neither changes the state nor sends the game a
        // message, and closeFloatPlayer and available2 refuse. The messages were cleared first so
        // that the emptiness check proves this.
        InitState.curState = InitState.INITIALIZING;
        UnityPlayer.sentMessages.clear();
        executor.init(app, "{}");
        assertEquals(InitState.INITIALIZING, InitState.curState);
        assertFalse(executor.closeFloatPlayer(app, "{}"));
        assertFalse(ESTPluginManager.available2());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void opensPluginScreens() throws Exception {
        // openPopWindow at the end of this test needs the popup switch on.
        server.config.put("popup_win_switch", "1");
        init("1");
        // firePlugin with source 2 starts ESTVHomeActivity carrying KEY_SOURCE 2, stores the
        // product id for the plugin side and sets isEnterToBox.
        assertTrue(ESTPluginManager.firePlugin(activity, "live", 2));
        Intent home = nextActivity();
        assertEquals("com.tencent.estv.home.ESTVHomeActivity", home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("KEY_SOURCE", 0));
        assertEquals("live", PluginDataHolder.getInstance().productId);
        assertTrue(ForegroundCheck.isEnterToBox);
        // The anchorId from the JSON argument is passed on to the started activity as
        // KEY_ANCHOR_ID.
        ESTPluginManager.openAnchorRoom("{\"productId\":\"live\",\"anchorId\":\"a7\"}");
        assertEquals("a7", nextActivity().getStringExtra("KEY_ANCHOR_ID"));
        assertTrue(ESTPluginManager.openCommunity("https://community"));
        assertEquals("https://community", nextActivity().getStringExtra("KEY_OPEN_URL"));
        assertTrue(ESTPluginManager.openPopWindow());
        assertEquals("com.tencent.estv.LivePopActivity", nextActivity().getComponent().getClassName());
    }

    /**
     * Waits for the host activity's next started intent and returns it. getNextStartedActivity
     * removes each intent it returns, so successive calls see successive starts. The one-element
     * array lets the lambda hand its value out.
     */
    Intent nextActivity() throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void floatPlayerShowHideBackAndClose() throws Exception {
        init("1");
        // Showing with "p" leaves the overlay state as "shown" with init p and float_source 1.
        assertTrue(ESTPluginManager.showFloatPlayer("live", "p"));
        await(() -> OverlayUtil.state.startsWith("shown {\"init\":\"p\",\"float_source\":1}"));
        assertTrue(ESTPluginManager.hideFloatPlayer("live", "p"));
        // Hiding adds a float_hide_source field to the payload. Back carries its argument as is,
        // and close sends only the init field.
        await(() -> OverlayUtil.state.contains("hidden") && OverlayUtil.state.contains("float_hide_source"));
        assertTrue(ESTPluginManager.notifyFloatPlayer2Back("b"));
        await(() -> OverlayUtil.state.equals("back b"));
        assertTrue(ESTPluginManager.closeFloatPlayer("live", "p"));
        await(() -> OverlayUtil.state.equals("closed {\"init\":\"p\"}"));
    }

    @Test
    public void anchorListUpdateQuitAndUserChange() throws Exception {
        // The server lists one anchor, a7, which the anchor list request should return.
        server.anchors.add(JsonParser.parseString("{\"anchor_id\":\"a7\"}"));
        init("1");
        ESTPluginManager.updateStartParams(activity, "{}");
        ESTPluginManager.getAnchorBusList("");
        // The anchor list reaches the game as a type 4 message. Its data is escaped JSON, which is
        // why the anchor id is matched with escaped quotes.
        await(() -> UnityPlayer.sentMessages.stream().anyMatch(m -> m.contains("\"type\":\"4\"") && m.contains("anchor_id\\\":\\\"a7")));
        // ShadowProcess only records kills, so the list is cleared before each call whose kill is
        // checked.
        ShadowProcess.clearKilledProcesses();
        // Quitting kills the SDK's own process.
        assertTrue(ESTPluginManager.quitLiveSdk(activity, ""));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        // An init with a different openId (o2) kills the process first. The earlier openId o1
        // stays in InitData until the main looper has run for 500 ms, after which o2 is in place.
        ESTPluginManager.init(activity, param("1", "s3cret").replace("o1", "o2"), 1);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("o1", InitData.getInstance().initParamBean.openId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("o2", InitData.getInstance().initParamBean.openId);
    }

    @Test
    public void reInitAfterDisconnectIsCappedAndWindowed() throws Exception {
        init("1");
        ESTPluginStarter starter = ESTPluginStarter.getInstance();
        set(ESTPluginStarter.class, starter, "mInitTimeStamp", 0L);
        // Six disconnects, each 11 s after the previous one. The first five (i from 0 to 4) rebind
        // and leave a controller, and the sixth (i = 5) leaves it null.
        for (int i = 0; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            // Called by hand, since the automatic disconnect on unbind was turned off in setUp.
            starter.mServiceConnection.onServiceDisconnected(new ComponentName(app, PluginProcessService.class));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i < 5, starter.mPluginController != null);
        }
        // A fresh init starts the count again, so the next disconnect 11 s later rebinds once
        // more.
        init("1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        starter.mServiceConnection.onServiceDisconnected(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(starter.mPluginController);
        // Only 9 s after that rebind, a further disconnect is not followed by a rebind, so the
        // controller stays null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        starter.mServiceConnection.onServiceDisconnected(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(starter.mPluginController);
    }

    @Test
    public void gameFacadeExitSaveAndKill() throws Exception {
        init("1");
        // Facade type 1 without data clears isEnterToBox and does not kill the process.
        ForegroundCheck.isEnterToBox = true;
        ESTPluginManager.callGameFacade("{\"type\":\"1\"}");
        assertFalse(ForegroundCheck.isEnterToBox);
        // Type 99 stores its data string as the in-game debug config. That happens asynchronously,
        // hence the await.
        ESTPluginManager.callGameFacade("{\"type\":\"99\",\"data\":\"{\\\"Debug\\\":true}\"}");
        await(() -> "{\"Debug\":true}".equals(SPUtils.SPGetString(activity, SPUtils.DEBUG_CONFIG_IN_GAME)));
        ShadowProcess.clearKilledProcesses();
        // Type 1 with data "1" kills the process.
        ESTPluginManager.callGameFacade("{\"type\":\"1\",\"data\":\"1\"}");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Each of the three facade calls produces one message to the game that matches type 1 or
        // type 99.
        assertEquals(3, UnityPlayer.sentMessages.stream().filter(m -> m.contains("\"type\":\"1")
                || m.contains("\"99\"")).count());
    }

    @Test
    public void killProcReconnectsOnlyWhenAsked() throws Exception {
        init("1");
        ESTPluginStarter starter = ESTPluginStarter.getInstance();
        set(ESTPluginStarter.class, starter, "mInitTimeStamp", 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // With killProc(true, ...) the following disconnect rebinds. With false, as below, the
        // controller stays null.
        starter.killProc(true, Process.myPid());
        starter.mServiceConnection.onServiceDisconnected(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(starter.mPluginController);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        starter.killProc(false, Process.myPid());
        starter.mServiceConnection.onServiceDisconnected(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(starter.mPluginController);
    }

    @Test
    public void pluginCallsGameFunctions() throws Exception {
        init("1");
        // The plugin side of the bridge, which calls game-process functions by name and answers
        // through record.
        PluginDataHolder plugin = PluginDataHolder.getInstance();
        // Without an MSDK login, MidasPay answers -1 MidasPayNeedLogin.
        plugin.callGameProcess("MidasPay", "{\"offerId\":\"of\",\"num\":6}", record);
        await(() -> results.contains("-1 MidasPayNeedLogin"));
        // Once the MSDK login result has an openID, channel and token, the same MidasPay call
        // answers code 0 with JSON of type 2.
        MSDKLogin.getLoginRet().openID = "o1";
        MSDKLogin.getLoginRet().channel = "WeChat";
        MSDKLogin.getLoginRet().token = "tk";
        plugin.callGameProcess("MidasPay", "{\"offerId\":\"of\",\"num\":6}", record);
        await(() -> results.size() == 2);
        assertTrue(results.get(1).startsWith("0 {\"type\":2,"));
        // A url argument opens an MSDK web view. The assertion follows the call directly, so it
        // happens before the call returns.
        plugin.callGameProcess("OpenMSDKWebView", "{\"url\":\"https://page\"}", record);
        assertTrue(MSDKWebView.openedUrls.contains("https://page"));
        // Share type 1 goes to QQ, recorded as the appId, title and url.
        plugin.callGameProcess("ShareFun", "{\"type\":1,\"scene\":2,\"appId\":\"q\",\"title\":\"t\",\"desc\":\"d\",\"url\":\"u\",\"imgUrl\":\"i\"}", record);
        assertTrue(Tencent.shares.contains("qq|q|t|u"));
        // Cleared so that index 0 below is this test's timeline share.
        WXAPIFactory.sentRequests.clear();
        // Share type 2 with scene 1 sends a WeChat request to the timeline. The web view call with
        // id, wxAppid and path sends a second WeChat request. Both are posted to the main looper,
        // hence the idle.
        plugin.callGameProcess("ShareFun", "{\"type\":2,\"scene\":1,\"appId\":\"w\",\"title\":\"t\",\"desc\":\"d\",\"url\":\"u\",\"imgUrl\":\"i\"}", record);
        plugin.callGameProcess("OpenMSDKWebView", "{\"id\":\"gh_1\",\"wxAppid\":\"w\",\"path\":\"p\"}", record);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0)).scene);
        assertEquals(2, WXAPIFactory.sentRequests.size());
        // shareMethod "3" sends the WeChat share through MSDKFriend instead of the WeChat API,
        // with 7, title, desc and url.
        plugin.callGameProcess("ShareFun", "{\"type\":2,\"scene\":1,\"appId\":\"w\",\"title\":\"t\",\"desc\":\"d\",\"url\":\"u\",\"imgUrl\":\"i\",\"shareMethod\":\"3\"}", record);
        assertTrue(MSDKFriend.shares.contains("share|WeChat|7|t|d|u|null"));
        // Every call above answered exactly once, in order. Some answer "success" and others
        // answer an empty string.
        assertEquals("[-1 MidasPayNeedLogin, " + results.get(1) + ", 0 success, 0 , 0 , 0 success, 0 ]", results.toString());
    }

    @Test
    public void gameEngineCallsAndTheFiveSecondTimeout() throws Exception {
        init("1");
        // A game-engine message is passed to Unity unchanged and answered "0 success". An unknown
        // function name is answered with -1 and the name.
        PluginDataHolder.getInstance().callGameEngine("{\"type\":\"7\"}", record);
        PluginDataHolder.getInstance().callGameProcess("NoSuchFunction", record);
        assertTrue(UnityPlayer.sentMessages.contains("EST|OnMsg|{\"type\":\"7\"}"));
        assertEquals("[0 success, -1 method not found: NoSuchFunction]", results.toString());
        results.clear();
        List<String> ids = new ArrayList<>();
        // A callback over a host stub that only records the ids it is handed. Answers are then fed
        // back by id through callback.
        ESTGameCallback callback = new ESTGameCallback(new IHostCallback.Stub() {
            public void callGameEngine(String message, String id) { ids.add(id); }
            public void callGameProcess(IPCMessage info, String id) { ids.add(id); }
        });
        // Two engine calls and one MidasPay call. The second engine call is answered at once, and
        // the first is never answered in time.
        callback.callGameEngine("late", record);
        callback.callGameEngine("answered", record);
        callback.callGameProcess("MidasPay", "", null, record);
        callback.callback(ids.get(1), 0, "ok");
        // At 4990 ms no timeout has fired yet, so only the answered call appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4990));
        assertEquals("[0 ok]", results.toString());
        // Later, the unanswered engine call has reported -2 time out, and its answer that arrives
        // afterwards is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        callback.callback(ids.get(0), 0, "too late");
        assertEquals("[0 ok, -2 time out]", results.toString());
        // The MidasPay call did not time out with the engine calls. Its answer still arrives after
        // 15 s.
        callback.callback(ids.get(2), 0, "paid");
        assertEquals("[0 ok, -2 time out, 0 paid]", results.toString());
    }
}
