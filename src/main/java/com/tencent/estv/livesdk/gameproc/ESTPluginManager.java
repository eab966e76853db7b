/*
 * Static facade that the host game calls into; each method logs, sometimes gates on CallFilter or
 * plugin availability, and forwards to the ESTPluginStarter singleton. init builds the start
 * parameters, stores the parsed client data in ESTGameData and may restart the live process when
 * the user changed. firePlugin and the three float-player methods first call available(productId)
 * and go on only when the returned JSON has "type" equal to "1". callGameFacade carries messages
 * the other way, from the plugin into the game engine, and also treats certain message types as
 * control commands.
 */
package com.tencent.estv.livesdk.gameproc;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.tencent.estv.livesdk.ForegroundCheck;
import com.tencent.estv.livesdk.pluginproc.bean.LocalSwitchBean;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.CallFilter;
import com.tencent.estv.livesdk.utils.ESTPluginTool;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.MSDKUtil;

import org.json.JSONObject;

public class ESTPluginManager {

    private static final String TAG = "livesdk_ESTPluginMgr";

    /**
     * 查询插件状态
     * @return 插件状态的JSON字符串
     */
    public static String available(String productId){
        // Returns the starter's JSON status string unchanged; other methods here parse it and test
        // its "type" field.
        L.d(TAG,String.format("method available, productId = %s",productId));
        String result = ESTPluginStarter.getInstance().available(productId);
        L.d(TAG,"available return:" + result);
        return result;
    }

    /**
     * 查询插件状态,无参数
     * @return 插件可以使用
     */
    public static boolean available2(){
        L.d(TAG,"method available");
        boolean result = ESTPluginStarter.getInstance().available2();
        L.d(TAG,"available return:" + result);
        return result;
    }

    /**
     * 获取Key-value开关状态
     * @param key 数据key，string类型
     * @return  key对应的值
     */
    public static boolean getSwitch(String key) {
        L.d(TAG,"method getSwitch, key = " + key);
        boolean result = ESTPluginStarter.getInstance().getSwitch(key);
        L.d(TAG,"getSwitch return:" + result);
        return result;
    }

    /*
        拉起插件
     */
    public static boolean firePlugin(Context context,final String productId,int source){
        L.d(TAG,String.format("method firePlugin, productId = %s, source = %d",productId,source));
        // The filter is keyed by the method name; a filtered call returns false before
        // availability is even queried.
        if(CallFilter.isFilter("ESTPluginManager.firePlugin")) return false;
        try{
            // getString throws when "type" is missing and the outer catch turns that into false,
            // so a malformed status never launches the plugin.
            JSONObject json = new JSONObject(available(productId));
            if(!TextUtils.equals(json.getString("type"),"1")){
                L.d(TAG,"firePlugin failed, AvailAbleResult = " + json);
                return false;
            }
            // Separate try so a failure registering the foreground check is only logged and the
            // launch still goes ahead; the check is registered only when the caller passed an
            // Activity.
            try {
                if(context instanceof Activity) {
                    L.d(TAG,"register foreground check");
                    new ForegroundCheck().init(((Activity) context).getApplication());
                }
            }catch (Exception e){
                L.e(TAG,"register foreground error : " + e.getMessage());
            }
            // Set before firing the plugin; callGameFacade clears it again when an exit-box
            // message arrives.
            ForegroundCheck.isEnterToBox = true;
            ESTPluginStarter.getInstance().firePlugin(productId,source);
            return true;
        }catch (Exception e){
            L.e(TAG,"firePlugin failed, err = " + e.getMessage());
        }
        return false;
    }


    /**
     * 初始化直播SDK
     * @param initParam 初始化参数,
     * @param engineType 游戏引擎类型
     */
    public static void init(Context context,String initParam,int engineType){
        // These lines use android.util.Log, so they print regardless of L.DEBUG, which is assigned
        // only below from the local switch file.
        Log.d(TAG,String.format("method init ,Context = %s, params = %s, engineType = %d",context,initParam,engineType));
        Log.d(TAG,"Live_sdk_version:1900593001");
        // A null context returns before any state is read or changed.
        if(context == null) return;

        LocalSwitchBean switchBean = ESTPluginTool.readLocalSwitch(context);
        L.DEBUG = switchBean.Debug;

        // Order matters: the user-change check must compare against the previous initParam before
        // ESTGameData.init replaces it.
        boolean isChangeUser = InitChecker.isChangeUser(initParam,ESTGameData.getInstance().initParam);
        ESTGameData.getInstance().init(initParam,engineType);

        // The raw init string is stored as a string value under "init", not as a nested object,
        // together with the MSDK parameters, the serialized local switch and this process's pid.
        final JsonObject params = new JsonObject();
        params.addProperty("init",initParam);
        params.addProperty("msdk_param", MSDKUtil.getMsdkParam());
        params.addProperty("local_switch",GsonUtils.toJson(switchBean));
        params.addProperty("host_pid", android.os.Process.myPid());

        // The serialized params are stored on the starter right away; the same string goes to
        // starter init only when InitChecker.mayQuitLiveProcess runs the Runnable, which receives
        // isChangeUser.
        ESTPluginStarter.getInstance().mParams = params.toString();

        InitChecker.mayQuitLiveProcess(context, isChangeUser, new Runnable() {
            @Override
            public void run() {
                ESTPluginStarter.getInstance().init(context, params.toString(), switchBean.isSameProcess);
            }
        });
    }

    /**
     * 打开弹窗
     */

    public static boolean openPopWindow(){
        L.d(TAG,"method openPopWindow");
        if(CallFilter.isFilter("ESTPluginManager.openPopWindow")) return false;
        // Gated twice: by the call filter, then by available2; either one failing returns false
        // without touching the starter.
        if(available2())
            return ESTPluginStarter.getInstance().openPopWindow();
        else
            return false;
    }

    /**
     * 打开社区页面
     */

    public static boolean openCommunity(String url){
        L.d(TAG,String.format("method openCommunity, url = %s",url));
        // Only the call filter gates this one; there is no availability check.
        if(CallFilter.isFilter("ESTPluginManager.openCommunity")) return false;

        return ESTPluginStarter.getInstance().openCommunity(url);
    }

	 /**
     * 停止插件并退出直播进程
     * @param context 应用的上下文对象
     * @param params 退出参数
     *
     */
    public static boolean quitLiveSdk(Context context,String params){
        L.d(TAG,String.format("method quitLiveSdk, Context = %s, params = %s",context,params));
        // The context is used only for this null check and the log line; params go straight to the
        // starter.
        if(context == null) return false;
        return ESTPluginStarter.getInstance().quitLiveSdk(params);
    }


    /**
     * 获取主播直播间列表
     * @param params 直播间列表数据
     */
    public static void getAnchorBusList(String params){
        L.d(TAG,String.format("method getAnchorBusList, [param] = %s",params));
        ESTPluginStarter.getInstance().getAnchorBusList(params);
    }

    /**
     * 打开主播直播间
     * @param param 直播间数据
     */
    public static void openAnchorRoom(String param){
        L.d(TAG,String.format("method openAnchorRoom, [param] = %s",param));
        ESTPluginStarter.getInstance().openAnchorRoom(param);
    }

    public static void updateStartParams(Context context, String param){
        L.d(TAG,String.format("method updateStartParams, Context = %s, params = %s",context,param));
        if(context == null) return;
        // When available2 is false the update is silently dropped.
        if(available2())
            ESTPluginStarter.getInstance().updateStartParams(context,param);
    }


    /**
     * 显示浮窗
     * @param productId 产品ID
     */
    public static boolean showFloatPlayer(String productId, String params){
        L.d(TAG,"method show floatPlayer product = "+productId+", params = "+params);
        try{
            JSONObject json = new JSONObject(available(productId));
            // Example: params "{"a":1}" is sent as {"init":"{\"a\":1}","float_source":1}, the
            // params kept as a string value.
            if(TextUtils.equals(json.getString("type"),"1")) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("init", params);
                jsonObject.addProperty("float_source", 1);
                return ESTPluginStarter.getInstance().showFloatPlayer(jsonObject.toString());
            }
        }catch (Exception e){
            L.e(TAG, "params error : " + e.getMessage());
        }
        return false;
    }

    /**
     * 隐藏浮窗
     * @param productId 产品ID
     */
    public static boolean hideFloatPlayer(String productId, String params){
        L.d(TAG,"method hide FloatPlayer product = "+productId+", params = "+params);
        try{
            JSONObject json = new JSONObject(available(productId));
            // Same wrapping as showFloatPlayer plus "float_hide_source" 1.
            if(TextUtils.equals(json.getString("type"),"1")) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("init", params);
                jsonObject.addProperty("float_source", 1);
                jsonObject.addProperty("float_hide_source", 1);
                return ESTPluginStarter.getInstance().hideFloatPlayer(jsonObject.toString());
            }
        }catch (Exception e){
            L.e(TAG, "params error : " + e.getMessage());
        }
        return false;
    }

    /**
     * 关闭浮窗
     * @param productId 产品ID
     */
    public static boolean closeFloatPlayer(String productId, String params){
        L.d(TAG,"method close FloatPlayer product = "+productId+", params = "+params);
        try{
            JSONObject json = new JSONObject(available(productId));
            // Only "init" is sent here, with no source fields.
            if(TextUtils.equals(json.getString("type"),"1")) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("init", params);
                return ESTPluginStarter.getInstance().closeFloatPlayer(jsonObject.toString());
            }
        }catch (Exception e){
            L.e(TAG, "params error : " + e.getMessage());
        }
        return false;
    }

    /**
     * 通知浮窗播放器切到后台
     * @param params 要传给播放器（小窗）的参数
     */
    public static boolean notifyFloatPlayer2Back(String params){
        L.d(TAG,"method notifyFloatPlayer2Back, params = "+params);
        try {
            // No availability check; any exception from the starter becomes false.
            return ESTPluginStarter.getInstance().notifyFloatPlayer(params);
        }catch (Exception e){
            L.e(TAG, "params error : " + e.getMessage());
            return false;
        }
    }


	/**
	 * The message is first forwarded to the game engine caller, if init set one, and then checked
	 * by three independent tests on the same string. Example: {"type":"1","data":"1"} passes both
	 * isExitBoxTV and isKillAndInitProc, so isEnterToBox is cleared and the live SDK is quit and
	 * re-initialized; {"type":"99"} only saves the SP file.
	 */
	public static void callGameFacade(String params) {
        if(ESTGameData.getInstance().gameCaller != null)
            ESTGameData.getInstance().gameCaller.call(params);
        // 退出盒子拉流
        if (ESTProcManager.isExitBoxTV(params)) {
            ForegroundCheck.isEnterToBox = false;
        }
        // 存SP文件
        if(ESTProcManager.shouldSaveSPFile(params)){
            ESTPluginStarter.getInstance().saveSPFile(params);
        }
        // 杀死进程重新init
        if (ESTProcManager.isKillAndInitProc(params)) {
            // Quits with empty params, then re-initializes after a 200 ms delay, so reInit runs
            // after quitLiveSdk has returned.
            ESTPluginStarter.getInstance().quitLiveSdk("");
            Delayer.doDelay(200L, new Runnable() {
                @Override
                public void run() {
                    ESTPluginStarter.getInstance().reInit();
                }
            });
        }
	}
}
