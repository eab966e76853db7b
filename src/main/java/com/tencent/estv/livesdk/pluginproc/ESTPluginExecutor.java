/*
 * Exposes the live SDK's plugin operations through one shared instance, obtained via
 * Holder.INSTANCE. Most public methods first check InitState, and several also check the
 * anti-addiction config, before starting a plugin activity through Shadow or calling a plugin
 * class by name. init runs InitStarter and sets InitState.curState from the result. It then
 * reports success or failure to the game engine through mGameCaller, so setHostCallback must be
 * called before init or those events are dropped. The launch methods also write productId into the
 * shared PluginDataHolder for the plugin to read.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.estv.host.Shadow;
import com.tencent.estv.host.flowTaskLib.FlowTaskResult;
import com.google.gson.JsonObject;
import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.NetUtils;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;

import java.util.Map;

import org.json.JSONObject;

public class ESTPluginExecutor {
    private static final String TAG = "livesdk_ESTPluginExec";

    /**
     * Null until setHostCallback runs. Every path that sends to the game engine checks it and
     * silently does nothing while it is null.
     */
    private ESTPluginGameCaller mGameCaller;

    /**
     * Nested holder class. INSTANCE is built when Holder is first initialized, which the JVM does
     * once, so every caller gets the same executor.
     */
    public static class Holder {
        public final static ESTPluginExecutor INSTANCE = new ESTPluginExecutor();
    }

    /**
     * Sends {"type":"3","data":"0"} to the game engine. If no host callback is set yet, the event
     * is lost.
     */
    private void initFailCallback() {
        JsonObject event = new JsonObject();
        event.addProperty("type", "3");
        event.addProperty("data", "0");
        if (mGameCaller != null) {
            mGameCaller.callGameEngine(event.toString(), null);
        }
    }

    /**
     * Sends {"type":"3","data":"1"}. When the local Debug switch is on, it also adds the available
     * product list, the init parameters as a JSON string and the auth token.
     */
    private void initSuccessCallback() {
        JsonObject event = new JsonObject();
        event.addProperty("type", "3");
        event.addProperty("data", "1");

        if (InitData.getInstance().localSwitch.Debug) {
            event.add("productList", ESTUtil.getAvailableProductList());
            event.addProperty("initParamBean", GsonUtils.toJson(InitData.getInstance().initParamBean));
            event.addProperty("authToken", InitData.getInstance().authInfo.auth_token);
        }
        if (mGameCaller != null) {
            mGameCaller.callGameEngine(event.toString(), null);
        }
    }

    /**
     * Returns a JSON string. {"type":"3"} means not available: not initialized, blocked by the
     * anti-addiction rule, or an empty or null reply from the plugin. Otherwise the plugin's
     * BoxApi.available reply is returned unchanged.
     */
    public String available(Context context, String params) {
        JsonObject resp = new JsonObject();
        if (!InitState.isInitialed()) {
            L.d(TAG, "method available, InitState：" + InitState.curState);
            resp.addProperty("type", "3");
            return resp.toString();
        }
        boolean adultSwitch = ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch");
        // 防沉迷校验
        if (adultSwitch && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
            resp.addProperty("type", "3");
            return resp.toString();
        }

        String result = Shadow.callMethodWithResult(
                context,
                "com.tencent.estv.home.pluginproc.BoxApi",
                "available",
                params,
                null);
        if (TextUtils.isEmpty(result)) {
            resp.addProperty("type", "3");
            result = resp.toString();
        }
        return result;
    }

    /**
     * Applies the same two gates as available, but returns a boolean and makes no plugin call.
     */
    public boolean available2(Context context) {
        if (!InitState.isInitialed()) {
            L.d(TAG, "method available, InitState：" + InitState.curState);
            return false;
        }
        boolean adultSwitch = ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch");
        // 防沉迷校验
        if (adultSwitch && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
            L.d(TAG, "method available, adult invalid");
            return false;
        }
        return true;
    }

    /**
     * Unlike the other float-player methods, this one gates on isInitialed rather than
     * isInitialedForNative. A true result only means the call to OverlayUtil.closeOverlay did not
     * throw.
     */
    public boolean closeFloatPlayer(Context context, String params) {
        if (!InitState.isInitialed()) {
            L.d(TAG, "method closeFloatPlayer, InitState：" + InitState.curState);
            return false;
        }
        try {
            Shadow.callMethod(context, "com.tencent.estv.floatwindow.service.OverlayUtil", "closeOverlay", params, new EnterCallback() {
                @Override
                public void onLoadComplete(Map<String, Object> map) {
                }

                @Override
                public void onEnterError(String message) {
                    // Plugin-side failures are only logged here and do not change the method's
                    // return value.
                    L.d(TAG, "method closeFloatPlayer onEnterError :  " + message);
                }

                @Override
                public void onShowLoadingView(View view) {
                    L.d(TAG, "method closeFloatPlayer onShowLoadingView ");
                }

                @Override
                public void onCloseLoadingView() {
                    L.d(TAG, "method closeFloatPlayer onCloseLoadingView ");
                }

                @Override
                public void onEnterComplete() {
                    L.d(TAG, "method closeFloatPlayer onEnterComplete ");
                }
            });
        } catch (Exception e) {
            L.e(TAG, "method closeFloatPlayer err, message= " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Launches ESTVHomeActivity from the plugin zip with source stored under KEY_SOURCE. Failures
     * are logged and not reported to the caller.
     */
    public void firePlugin(Context context, String productId, int source) {
        L.d(TAG, String.format("method firePlugin ,Context = %s, productId = %s, source = %d", context, productId, source));

        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method firePlugin failed, InitState = " + InitState.curState);
            return;
        }

        try {
            // Written before the launch so the selected product is already in the shared holder
            // when the activity starts.
            PluginDataHolder.getInstance().productId = productId;
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_SOURCE", source);
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.home.ESTVHomeActivity", bundle);
        } catch (Exception e) {
            L.e(TAG, "method firePlugin err, message = " + e.getMessage());
        }
    }

    public void getAnchorBusList(Context context, String params) {
        if (!InitState.isInitialed()) {
            L.d(TAG, "method getAnchorBusList, InitState：" + InitState.curState);
            return;
        }
        try {
            Shadow.callMethod(context, "com.tencent.estv.home.pluginproc.BoxApi", "getAnchorBusList", "", null);
        } catch (Exception e) {
            L.e(TAG, "method getAnchorBusList err, message = " + e.getMessage());
        }
    }

    /**
     * True only when the config value is exactly "1". For example, null, "", "0" and "true" all
     * give false.
     */
    public boolean getSwitch(String key) {
        String result = ESTUtil.getCfg(InitData.getInstance().authInfo, key);
        L.d(TAG, "method getSwitch, key = " + key + ", result = " + result);
        if (result == null || result.isEmpty()) {
            return false;
        }

        return result.equals("1");
    }

    /**
     * A true result means hideOverlay was dispatched without an exception. Errors delivered
     * through the callback are only logged.
     */
    public boolean hideFloatPlayer(Context context, String params) {
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method hideFloatPlayer, InitState：" + InitState.curState);
            return false;
        }
        try {
            Shadow.callMethod(context, "com.tencent.estv.floatwindow.service.OverlayUtil", "hideOverlay", params, new EnterCallback() {
                @Override
                public void onLoadComplete(Map<String, Object> map) {
                }

                @Override
                public void onEnterError(String message) {
                    L.d(TAG, "method hideFloatPlayer onEnterError :  " + message);
                }

                @Override
                public void onShowLoadingView(View view) {
                    L.d(TAG, "method hideFloatPlayer onShowLoadingView ");
                }

                @Override
                public void onCloseLoadingView() {
                    L.d(TAG, "method hideFloatPlayer onCloseLoadingView ");
                }

                @Override
                public void onEnterComplete() {
                    L.d(TAG, "method hideFloatPlayer onEnterComplete ");
                }
            });
        } catch (Exception e) {
            L.e(TAG, "method hideFloatPlayer err, message= " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * If already initialized, it resends the success event, so a repeated init still notifies the
     * engine.
     */
    public void init(Context context, String params) {
        L.d(TAG, String.format("method init ,Context = %s, params = %s", context, params));
        if (InitState.isInitialed()) {
            L.d(TAG, "EstProc already initialized");
            initSuccessCallback();
            return;
        }

        // While a run is in progress, it returns without starting another run. The earlier run's
        // callback will send the result event.
        if (InitState.curState == InitState.INITIALIZING) {
            L.d(TAG, "EstProc is initializing");
            return;
        }

        InitStarter.start(context, new FlowTaskResult<InitData>() {
            @Override
            public void onResult(InitData data) {
                // The init result's shouldUseH5 flag decides which initialized state is recorded.
                if (data.shouldUseH5) {
                    InitState.curState = InitState.INITIALIZED_H5;
                } else {
                    InitState.curState = InitState.INITIALIZED_NATIVE;
                }
                ESTUtil.debugToast(context, "初始化成功 : " + InitState.curState);
                initSuccessCallback();
            }

            @Override
            public void onError(String msg) {
                // Resets to UNINITIALIZED, so a later init call starts a fresh run.
                InitState.curState = InitState.UNINITIALIZED;
                ESTUtil.debugToast(context, "初始化失败 : " + msg);
                initFailCallback();
            }
        });
    }

    /**
     * Relays a plugin call result to the host. The result is dropped if setHostCallback has not
     * been called.
     */
    public void invokeCallback(String callId, int code, String data) {
        if (mGameCaller != null) {
            mGameCaller.callbackPlugin(callId, code, data);
        }
    }

    /**
     * Same pattern as hideFloatPlayer, but invokes notifyOverlay.
     */
    public boolean notifyFloatPlayer(Context context, String params) {
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method notifyFloatPlayer, InitState：" + InitState.curState);
            return false;
        }
        try {
            Shadow.callMethod(context, "com.tencent.estv.floatwindow.service.OverlayUtil", "notifyOverlay", params, new EnterCallback() {
                @Override
                public void onLoadComplete(Map<String, Object> map) {
                }

                @Override
                public void onEnterError(String message) {
                    L.d(TAG, "method notifyFloatPlayer onEnterError :  " + message);
                }

                @Override
                public void onShowLoadingView(View view) {
                    L.d(TAG, "method notifyFloatPlayer onShowLoadingView ");
                }

                @Override
                public void onCloseLoadingView() {
                    L.d(TAG, "method notifyFloatPlayer onCloseLoadingView ");
                }

                @Override
                public void onEnterComplete() {
                    L.d(TAG, "method notifyFloatPlayer onEnterComplete ");
                }
            });
        } catch (Exception e) {
            L.e(TAG, "method notifyFloatPlayer err, message= " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Params must be a JSON object. Malformed JSON throws inside the try, is logged, and nothing
     * is launched.
     */
    public void openAnchorRoom(Context context, String params) {
        L.d(TAG, String.format("method openAnchorRoom ,params = %s", params));
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method openAnchorRoom, Initialed State = " + InitState.curState);
            return;
        }
        boolean adultSwitch = ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch");
        // 防沉迷校验
        if (adultSwitch && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
            L.d(TAG, "method openAnchorRoom, adult invalid");
            return;
        }
        try {
            // Example: {"productId":"p1","anchorId":"a1","platId":"2","anchorSource":3}. Missing
            // keys become "" through optString or 0 through optInt rather than throwing.
            JSONObject data = new JSONObject(params);

            L.d(TAG, "openAnchorRoom, data = " + data);
            L.d(TAG, "openAnchorRoom, productId = " + data.optString("productId"));
            L.d(TAG, "openAnchorRoom, anchorId = " + data.optString("anchorId"));
            L.d(TAG, "openAnchorRoom, plat_id = " + data.optString("platId"));
            L.d(TAG, "openAnchorRoom, anchor_source = " + data.optInt("anchorSource"));

            PluginDataHolder.getInstance().productId = data.optString("productId");
            Bundle bundle = new Bundle();
            // KEY_SOURCE is fixed at 10 here, while firePlugin passes the caller's source.
            bundle.putInt("KEY_SOURCE", 10);
            bundle.putString("KEY_ANCHOR_ID", data.optString("anchorId"));
            bundle.putString("KEY_ANCHOR_PLATID", data.optString("platId"));
            bundle.putInt("KEY_ANCHOR_SOURCE", data.optInt("anchorSource"));
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.home.ESTVHomeActivity", bundle);

        } catch (Exception e) {
            L.e(TAG, "openAnchorRoom error : " + e.getMessage());
        }
    }

    /**
     * Opens the given URL in the transparent home activity. It returns true only if startActivity
     * did not throw.
     */
    public boolean openCommunity(Context context, String url) {
        L.d(TAG, String.format("method openCommunity ,url = %s", url));
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method openCommunity, InitState：" + InitState.curState);
            return false;
        }
        boolean adultSwitch = ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch");
        // 防沉迷校验
        if (adultSwitch && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
            L.d(TAG, "method openCommunity, adult invalid");
            return false;
        }
        try {
            // Clears any productId left over from an earlier firePlugin or openAnchorRoom call.
            PluginDataHolder.getInstance().productId = "";
            Bundle bundle = new Bundle();
            bundle.putString("KEY_OPEN_URL", url);
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.home.ESTVHomeTransparentActivity", bundle);
            return true;
        } catch (Exception e) {
            L.e(TAG, "method openCommunity err, message = " + e.getMessage());
        }
        return false;
    }

    /**
     * Requires the popup_win_switch config, a non-null popupWinCfg and a network connection before
     * launching LivePopActivity with no extras.
     */
    public boolean openPopWindow(Context context) {
        L.d(TAG, "method openPopWindow");
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method openPopWindow failed, InitState = " + InitState.curState);
        }
        if (!ESTUtil.getSwitch(InitData.getInstance().authInfo, "popup_win_switch")) {
            L.d(TAG, "method available, popup_win_switch is close");
            return false;
        }

        if (InitData.getInstance().popupWinCfg == null) {
            L.d(TAG, "available = false, 弹窗信息为空");
            return false;
        }
        if (!NetUtils.isNetworkConnected(context)) {
            L.d(TAG, "method available, no network");
            return false;
        }
        try {
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.LivePopActivity", null);
            return true;
        } catch (Exception e) {
            L.e(TAG, "method openPopWindow err, message = " + e.getMessage());
            return false;
        }
    }

    public boolean quitLive(String params) {
        L.d(TAG, String.format("method quitLive ,params = %s", params));
        // Killing this process ends it, so the true result is unlikely to reach the caller.
        android.os.Process.killProcess(android.os.Process.myPid());
        return true;
    }

    /**
     * Each call replaces the previous caller. The same ESTPluginGameCaller instance is stored both
     * here and in PluginDataHolder, so this executor and the plugin side send through one object.
     */
    public void setHostCallback(IHostCallback callback) {
        L.d(TAG, "setHostCallback");

        mGameCaller = new ESTPluginGameCaller(new ESTGameCallback(callback));

        PluginDataHolder.getInstance().setGameCaller(mGameCaller);
    }

    /**
     * Same pattern as hideFloatPlayer, but invokes showOverlay.
     */
    public boolean showFloatPlayer(Context context, String params) {
        if (!InitState.isInitialedForNative()) {
            L.d(TAG, "method showFloatPlayer, InitState：" + InitState.curState);
            return false;
        }
        try {
            Shadow.callMethod(context, "com.tencent.estv.floatwindow.service.OverlayUtil", "showOverlay", params, new EnterCallback() {
                @Override
                public void onLoadComplete(Map<String, Object> map) {
                }

                @Override
                public void onEnterError(String message) {
                    L.d(TAG, "method showFloatPlayer onEnterError :  " + message);
                }

                @Override
                public void onShowLoadingView(View view) {
                    L.d(TAG, "method showFloatPlayer onShowLoadingView ");
                }

                @Override
                public void onCloseLoadingView() {
                    L.d(TAG, "method showFloatPlayer onCloseLoadingView ");
                }

                @Override
                public void onEnterComplete() {
                    L.d(TAG, "method showFloatPlayer onEnterComplete ");
                }
            });
        } catch (Exception e) {
            L.e(TAG, "method showFloatPlayer err, message= " + e.getMessage());
            return false;
        }
        return true;
    }

    public boolean updateStartParams(String params) {
        L.d(TAG, String.format("method updateStartParams : %s", params));
        return true;
    }
}
