/*
 * Runs the plugin-side BoxApi.init through Shadow, passing the whole InitData singleton as Gson
 * JSON. checkInitBoxTV then parses the returned JSON and writes flags onto the InitData singleton.
 * When a buglyId is present, it also starts a crash-report library by reflection. The flow
 * advances only when the result has type "3" and data "1"; anything else, including unparseable
 * output, makes the dispatcher report "box init error". Crash-report setup failures are only
 * logged and never stop the flow.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.estv.host.Shadow;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.TabConfigBean;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.StringUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class BoxInitTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_BoxInitTask";

    /**
     * Needed both for the Shadow call and as the first argument to the reflective initCrashReport.
     */
    private final Context context;

    public BoxInitTask(Context context) {
        this.context = context;
    }

    /**
     * Returns null instead of throwing when a class is absent, which lets getCrashReport try the
     * next candidate.
     */
    private Class classForName(String name) {
        Class clazz;
        try {
            clazz = Class.forName(name);
        } catch (ClassNotFoundException e) {
            clazz = null;
            L.d(TAG, name + " not found");
        }
        return clazz;
    }

    /**
     * Lookup order: the com.dravovik class only when isCrashSight is true, then the two
     * com.tencent.bugly classes in turn. Returns null if none is present.
     */
    private Class getCrashReport(boolean isCrashSight) {
        Class clazz = null;
        if (isCrashSight) {
            clazz = classForName("com.dravovik.crashsight.crashreport.CrashReport");
        }
        if (clazz == null) {
            clazz = classForName("com.tencent.bugly.crashreport.CrashReport");
        }
        if (clazz == null) {
            clazz = classForName("com.tencent.bugly.msdk.crashreport.CrashReport");
        }
        return clazz;
    }

    /**
     * A non-empty crashSightUrl selects invokeCrashSightSDK; otherwise invokeBuglySDK is used with
     * the ID alone.
     */
    private void initSDK(String buglyId, String crashSightUrl, boolean isDebug) {
        L.d(TAG, "initSDK: buglyId = " + buglyId + ",crashSightUrl = " + crashSightUrl);
        if (StringUtils.isNotEmpty(crashSightUrl)) {
            invokeCrashSightSDK(buglyId, crashSightUrl, isDebug);
        } else {
            invokeBuglySDK(buglyId, isDebug);
        }
    }

    private void invokeBuglySDK(String buglyId, boolean debug) {
        try {
            Class crashReportClass = getCrashReport(false);
            if (crashReportClass != null) {
                L.d(TAG, "CrashReport is :" + crashReportClass);
                // getDeclaredMethod finds only methods declared on that exact class with this
                // (Context, String, boolean) signature. Passing null to invoke works only because
                // the method is static.
                Method initCrashReport = crashReportClass.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class);
                initCrashReport.invoke(null, context, buglyId, debug);
                L.d(TAG, "invokeBuglySDK初始化成功");
            }
        } catch (Exception e) {
            L.d(TAG, "invokeBuglySDK初始化失败:" + e.getMessage());
        }
    }

    private void invokeCrashSightSDK(String buglyId, String crashSightUrl, boolean debug) {
        try {
            Class crashReportClass = getCrashReport(true);
            if (crashReportClass != null) {
                L.d(TAG, "CrashReport is :" + crashReportClass);
                // setServerUrl is called before initCrashReport, so the server is set before
                // setup. If the class found lacks setServerUrl, the exception is caught and
                // initCrashReport is never called.
                Method setServerUrl = crashReportClass.getDeclaredMethod("setServerUrl", String.class);
                setServerUrl.invoke(null, crashSightUrl);
                Method initCrashReport = crashReportClass.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class);
                initCrashReport.invoke(null, context, buglyId, debug);
                L.d(TAG, "invokeCrashSightSDK初始化成功");
            }
        } catch (Exception e) {
            L.d(TAG, "invokeCrashSightSDK初始化失败:" + e.getMessage());
        }
    }

    public boolean checkInitBoxTV(InitData initData, String result) {
        try {
            // optString returns an empty string for a missing key, so absent fields simply fail
            // the checks below. Any parse exception gives false.
            JSONObject jsonObject = new JSONObject(result);
            if (TextUtils.equals(jsonObject.optString("type"), "3")) {
                // Example: {"type":"3","data":"1","shouldUseH5":"1"} sets shouldUseH5 and returns
                // true. {"type":"3","data":"0"} returns false, and so does any type other than
                // "3".
                if (!"1".equals(jsonObject.optString("data"))) {
                    return false;
                }
                if ("1".equals(jsonObject.optString("popupWinCfg"))) {
                    // Stores only an empty JsonObject; no content from the result is copied into
                    // popupWinCfg.
                    InitData.getInstance().popupWinCfg = new JsonObject();
                }
                if ("1".equals(jsonObject.optString("shouldUseH5"))) {
                    InitData.getInstance().shouldUseH5 = true;
                }
                // tabConfig is parsed only when the local Debug switch is on.
                if (InitData.getInstance().localSwitch.Debug) {
                    String tabConfig = jsonObject.optString("tabConfig");
                    InitData.getInstance().tabConfigBean = GsonUtils.fromJson(tabConfig, TabConfigBean.class);
                }
                String buglyId = jsonObject.optString("buglyId");
                String crashSightUrl = jsonObject.optString("crashSightUrl");
                // Crash reporting starts only with a non-empty buglyId; its debug flag is true
                // only when initParamBean.isDebug is exactly "1".
                if (StringUtils.isNotEmpty(buglyId)) {
                    initSDK(buglyId, crashSightUrl, TextUtils.equals(initData.initParamBean.isDebug, "1"));
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void process(final InitData data, FlowTaskDispatcher<InitData> dispatcher) {
        L.d(TAG, "BoxInitTask start");
        // The payload is the InitData singleton rather than the data argument, and the result is
        // expected to be the JSON text parsed in checkInitBoxTV.
        String result = Shadow.callMethodWithResult(context, "com.tencent.estv.home.pluginproc.BoxApi", "init", new Gson().toJson(InitData.getInstance()), null);
        L.d(TAG, "BoxInitTask result:" + result);
        if (checkInitBoxTV(data, result)) {
            dispatcher.next();
        } else {
            dispatcher.error("box init error");
        }
    }

}
