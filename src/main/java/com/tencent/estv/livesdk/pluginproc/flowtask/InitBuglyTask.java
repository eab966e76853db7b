/*
 * Initializes a crash-reporting SDK by reflection as one step of the InitData flow, and always
 * advances the dispatcher even when setup fails. process parses data.appConfig as JSON and picks
 * the report id whose bundle id matches this app's package name. It passes that id, with the
 * optional crashSightUrl, to initSDK, which takes the CrashSight path when the URL is non-empty
 * and the plain path otherwise. Both paths resolve a CrashReport class through getCrashReport and
 * call its static initCrashReport; lookup and invocation failures are only logged.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.StringUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class InitBuglyTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_InitBugly";

    private Context mContext;

    public InitBuglyTask(Context context) {
        this.mContext = context;
    }

    /**
     * Returns null instead of throwing when the class is absent, which lets getCrashReport chain
     * its fallbacks.
     */
    private Class classForName(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            L.d(TAG, className + " not found");
        }
        return clazz;

    }

    /**
     * Tries up to three class names in order and returns the first that loads; with isCrashSight
     * false the first candidate is skipped, and the result is null only when none of the
     * candidates can be loaded.
     */
    private Class getCrashReport(boolean isCrashSight) {
        Class crashReportClass = null;

        if (isCrashSight) {
            crashReportClass = classForName("com.dravovik.crashsight.crashreport.CrashReport");
        }

        // 找不到crashsight时回退到bugly包
        if (crashReportClass == null) {
            crashReportClass = classForName("com.tencent.bugly.crashreport.CrashReport");
        }

        if (crashReportClass == null) {
            crashReportClass = classForName("com.tencent.bugly.msdk.crashreport.CrashReport");
        }

        return crashReportClass;
    }

    private void initSDK(String buglyId, String crashSightUrl, boolean isDebug) {
        L.d(TAG, "initSDK: buglyId = " + buglyId + ",crashSightUrl = " + crashSightUrl);

        // 通过判断有没有 crashSightUrl，来判断是用crashSight还是bugly
        if (StringUtils.isNotEmpty(crashSightUrl)) {
            invokeCrashSightSDK(buglyId, crashSightUrl, isDebug);
        } else {
            invokeBuglySDK(buglyId, isDebug);
        }
    }

    /**
     * 通过反射初始化Bugly
     *
     * @param buglyId bugly id
     * @param isDebug  是否debug环境
     */
    private void invokeBuglySDK(String buglyId, boolean isDebug) {
        try {
            Class crashReportClass = getCrashReport(false);
            if (crashReportClass != null) {
                L.d(TAG, "CrashReport is :" + crashReportClass);
                // getDeclaredMethod plus invoke with a null receiver means initCrashReport must be
                // a static method declared on the found class itself; a missing method throws and
                // lands in the catch below.
                Method initCrashReport = crashReportClass.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class);
                initCrashReport.invoke(null, mContext, buglyId, isDebug);
                L.d(TAG, "invokeBuglySDK初始化成功");
            }
        } catch (Exception e) {
            L.d(TAG, "invokeBuglySDK初始化失败:" + e.getMessage());
        }
    }

    /**
     * 通过反射初始化CrashSight
     *
     * @param buglyId       crashsight id
     * @param crashSightUrl  crashsight 的上报地址
     * @param isDebug 是否debug环境
     */
    private void invokeCrashSightSDK(String buglyId, String crashSightUrl, boolean isDebug) {
        try {
            Class crashReportClass = getCrashReport(true);
            if (crashReportClass != null) {
                L.d(TAG, "CrashReport is :" + crashReportClass);
                // The server URL is set before initCrashReport so initialization already uses it;
                // if getCrashReport fell back to a class without setServerUrl, the lookup throws
                // and initCrashReport is never reached.
                Method setServerUrl = crashReportClass.getDeclaredMethod("setServerUrl", String.class);
                setServerUrl.invoke(null, crashSightUrl);
                Method initCrashReport = crashReportClass.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class);
                initCrashReport.invoke(null, mContext, buglyId, isDebug);
                L.d(TAG, "invokeCrashSightSDK初始化成功");
            }

        } catch (Exception e) {
            L.d(TAG, "invokeCrashSightSDK初始化失败:" + e.getMessage());
        }
    }

    @Override
    public void process(InitData data, FlowTaskDispatcher<InitData> dispatcher) {

        try {
            JSONObject appConfigJson = new JSONObject(data.appConfig);
            String gameBundleId = appConfigJson.optString("game_bundle_id", "");
            String tiyanBundleId = appConfigJson.optString("tiyan_bundle_id", "");
            // Stays null when the package name matches neither bundle id, which skips SDK setup
            // entirely.
            String buglyId = null;

            String packageName = mContext.getPackageName();
            if (TextUtils.equals(packageName, gameBundleId)) {
                buglyId = appConfigJson.optString("game_bugly_id", "");
            } else if (TextUtils.equals(packageName, tiyanBundleId)) {
                buglyId = appConfigJson.optString("tiyan_bugly_id", "");
            }

            // crashSight 的上报地址
            String crashSightUrl = appConfigJson.optString("crashSightUrl", "");
            if (StringUtils.isNotEmpty(buglyId)) {
                // Debug mode is on only when isDebug is exactly the string "1", which PrepareTask
                // sets whenever the local debug switch is on.
                initSDK(buglyId, crashSightUrl, TextUtils.equals(data.initParamBean.isDebug, "1"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after both success and any exception, so a malformed or empty appConfig never
        // blocks later tasks.
        dispatcher.next();
    }
}
