/*
 * Loads the plugin zip through PluginManagerWrap as an asynchronous step of the init flow. process
 * packs the zip path, a multi-process flag, a fixed part key and a delete-oat flag into a Bundle
 * and calls enter. The dispatcher moves on only when the callback reports completion or error, so
 * returning from process does not finish the task.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.tencent.estv.host.PluginManagerWrap;
import com.tencent.estv.host.callback.BaseEnterCallback;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.AuthBean;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.L;

import java.util.Map;

public class ShadowPreloadTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_PreloadTask";

    private final Context context;

    public ShadowPreloadTask(Context context) {
        this.context = context;
    }

    /**
     * Returns false, which keeps the oat files, only when authInfo is present, huawei_fix_switch
     * is on, the manufacturer matches one of the two names ignoring case, and the API level is
     * exactly 31; every other case, including null authInfo or an exception, yields true.
     */
    private Boolean shouldDeleteOat(InitData data) {
        try {
            AuthBean authBean = data.authInfo;
            if (authBean != null) {
                if (!ESTUtil.getSwitch(authBean, "huawei_fix_switch")) {
                    L.d(TAG, "shouldDeleteOat return, switch is closed");
                    return true;
                }

                String mf = Build.MANUFACTURER;
                if (!"huawei".equalsIgnoreCase(mf) && !"honor".equalsIgnoreCase(mf)) {
                    L.d(TAG, "shouldDeleteOat return, manufacture is not matched");
                    return true;
                }

                if (Build.VERSION.SDK_INT != 31) {
                    L.d(TAG, "shouldDeleteOat return, sdk is not matched");
                    return true;
                }

                return false;
            }

            return true;
        } catch (Exception e) {
            L.e(TAG, "shouldDeleteOat error : " + e.getMessage());
            return true;
        }
    }

    @Override
    public void process(InitData data, FlowTaskDispatcher<InitData> dispatcher) {
        L.d(TAG, "shadow preload start");
        final String zipFilePath = data.pluginZipFile.getAbsolutePath();
        Bundle bundle = new Bundle();
        bundle.putString("PLUGIN_ZIP_PATH", zipFilePath);
        // Multi-process mode is the inverse of the local same-process switch.
        bundle.putBoolean("KEY_MULTI_PROCESS", !data.localSwitch.isSameProcess);
        bundle.putString("KEY_PLUGIN_PART_KEY", "shadow-app");
        bundle.putBoolean("KEY_DELETE_OAT", shouldDeleteOat(data));

        L.d(TAG, "zip file path: " + zipFilePath);
        PluginManagerWrap.getInstance(context).enter(context, 1000L, bundle, new BaseEnterCallback() {
            // Left empty, so only onEnterComplete and onEnterError drive the dispatcher.
            @Override
            public void onLoadComplete(Map<String, Object> map) {
            }

            @Override
            public void onEnterComplete() {
                L.d(TAG, "preload finish");
                dispatcher.next();
            }

            @Override
            public void onEnterError(String errorMsg) {
                L.d(TAG, "preload fail");
                dispatcher.error("preload fail");
            }
        });
    }
}
