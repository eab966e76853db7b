/*
 * Picks the HTTP environment for the SDK and builds the local switch settings that can override
 * it. readLocalSwitch loads switches from a text file served by a content provider, falls back to
 * release defaults, then overlays a debug config saved in shared preferences. initHttpEnv reads
 * the init params and InitData.localSwitch, writes the chosen host into both BaseRequest.HTTP_HOST
 * and InitData.envUrl, and returns the environment ID. InitData.localSwitch must be non-null
 * before initHttpEnv runs, because its fields are read without a check.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.LocalSwitchBean;

import java.io.InputStream;

import org.json.JSONObject;

public class ESTPluginTool {
    private static final String TAG = "livesdk_ESTPluginTool";

    /**
     * 初始化Env环境到sdk
     */
    public static int initHttpEnv(InitData initData) {
        // The release environment is the default, and init param isDebug "1" switches to inner
        // test. The local switch overrides both only when Debug and isUseTestIP are both true. For
        // example, isDebug "1" with Debug true and isUseTestIP false still yields INNER_TEST.
        Environment environment = Environment.getEnv(Environment.RELEASE.ID);
        if ("1".equals(initData.initParamBean.isDebug)) {
            environment = Environment.getEnv(Environment.INNER_TEST.ID);
        }
        LocalSwitchBean switchBean = initData.localSwitch;
        if (switchBean.Debug && switchBean.isUseTestIP) {
            environment = Environment.getEnv(switchBean.environment);
        }
        // The same host goes to the shared request host and to envUrl, so later requests and
        // readers of envUrl agree.
        BaseRequest.HTTP_HOST = environment.getHttpIP();
        initData.envUrl = environment.getHttpIP();
        L.d(TAG, "init Env :" + BaseRequest.HTTP_HOST);
        return environment.ID;
    }

    /**
     * Only environment is set (to release); every other field keeps LocalSwitchBean's own
     * defaults.
     */
    private static LocalSwitchBean newDefaultSwitch() {
        LocalSwitchBean switchBean = new LocalSwitchBean();
        switchBean.environment = Environment.RELEASE.ID;
        return switchBean;
    }

    public static LocalSwitchBean readLocalSwitch(Context context) {
        L.d(TAG, "start initSwitch");
        LocalSwitchBean localSwitchBean;
        try {
            Uri uri = Uri.parse("content://com.tencent.estvdemo.fileprovider/cfg/cfg.txt");
            // Any failure here, such as an absent provider or a missing file, is caught below and
            // gives the default switch.
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            String fileConfig = FileUtils.readInputStream2String(inputStream);

            // This read of the saved debug config only logs it; the actual overlay runs after the
            // try block, so it still applies when reading the file failed.
            String savedDebugConfig = SPUtils.SPGetString(context, SPUtils.DEBUG_CONFIG_IN_GAME);
            if (!TextUtils.isEmpty(savedDebugConfig)) {
                L.d(TAG, "debugConfigInGame =" + savedDebugConfig);
            } else {
                L.d(TAG, "debugConfig is empty!");
            }
            // An empty file gives the defaults; otherwise Gson parses the JSON, and a parse error
            // also falls to the catch.
            if (StringUtils.isEmpty(fileConfig)) {
                localSwitchBean = newDefaultSwitch();
            } else {
                localSwitchBean = GsonUtils.fromJson(fileConfig, LocalSwitchBean.class);
            }
        } catch (Exception e) {
            localSwitchBean = newDefaultSwitch();
            Log.e(TAG, "initSwitch error:" + e.getMessage());
        }

        String debugConfig = SPUtils.SPGetString(context, SPUtils.DEBUG_CONFIG_IN_GAME);
        if (!TextUtils.isEmpty(debugConfig)) {
            localSwitchBean = replaceDebugConfigToLocal(context, debugConfig, localSwitchBean);
        } else {
            L.d(TAG, "debugConfig is empty!");
        }
        L.d(TAG, "return = " + localSwitchBean.toString());
        return localSwitchBean;
    }

    /**
     * A field is overwritten only when the debug JSON sets it to true, and environment only when
     * it is present and not -1. So a false here cannot turn off a switch the file turned on, and
     * "isLocalUpdate" maps to isPluginLocalUpdate. Example: {"Debug":true,"environment":2} sets
     * Debug true and environment 2 and leaves isUseTestIP unchanged. Invalid JSON is caught:
     * result comes back unchanged and the saved config is kept.
     */
    private static LocalSwitchBean replaceDebugConfigToLocal(Context context, String debugConfig, LocalSwitchBean result) {
        try {
            L.d(TAG, "replaceDebugConfigToLocal : " + debugConfig);
            JSONObject jsonObject = new JSONObject(debugConfig);
            if (jsonObject.optBoolean("Debug")) {
                result.Debug = jsonObject.optBoolean("Debug");
            }
            if (jsonObject.optBoolean("isUseTestIP")) {
                result.isUseTestIP = jsonObject.optBoolean("isUseTestIP");
            }
            if (jsonObject.optBoolean("isLocalUpdate")) {
                result.isPluginLocalUpdate = jsonObject.optBoolean("isLocalUpdate");
            }
            if (jsonObject.optInt("environment", -1) != -1) {
                result.environment = jsonObject.optInt("environment");
            }
            // Unless isActiveOnce is explicitly false, the saved config is cleared, so it applies
            // to a single read only.
            if (jsonObject.optBoolean("isActiveOnce", true)) {
                SPUtils.SPSaveString(context, SPUtils.DEBUG_CONFIG_IN_GAME, "");
            }
        } catch (Exception e) {
            L.e(TAG, "parseDebugConfig error : " + e.getMessage());
        }
        return result;
    }

}
