/*
 * Performs one-time process setup for the plugin runtime. It sets a per-process WebView data
 * directory suffix and installs an Android-log logger factory. When should_recovery_switch is on,
 * it also restores the dynamic runtime, but only if the current process name ends in ":estPlugin".
 * A static flag makes later runs in the same process go straight to dispatcher.next; an exception
 * reports an error and leaves the flag unset, so a later run tries again.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.host.utils.AndroidLogLoggerFactory;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.core.common.LoggerFactory;
import com.tencent.estv.shadow.dynamic.host.DynamicRuntime;

import java.util.List;

public class ShadowPrepareTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_ShadowPrepareTask";

    private Context mContext;
    /**
     * Static, so it is shared by every instance in the process; it is set only after all setup
     * steps succeed.
     */
    private static boolean initialized = false;

    public ShadowPrepareTask(Context context) {
        this.mContext = context;
    }


    /**
     * Returns without doing anything unless the current process is the plugin process.
     */
    public static void checkRecoveryRuntime(Context hostAppContext) {
        boolean isHostPluginProcess = isProcess(hostAppContext, ":estPlugin");

        if (!isHostPluginProcess) {
            return;
        }

        // 只在插件进程恢复Shadow运行时
        DynamicRuntime.recoveryRuntime(hostAppContext);

    }

    /**
     * Finds the running-process entry whose pid equals this process's pid and tests its name
     * suffix; if no entry matches, the name stays empty and the result is false. For example,
     * "pkg:estPlugin" with ":estPlugin" returns true.
     */
    private static boolean isProcess(Context context, String subProcessName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

        String runningAppProcName = "";
        int nPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo proInfo : runningAppProcesses) {
            if (proInfo.pid == nPid) {
                runningAppProcName = proInfo.processName;
                break;
            }
        }

        return runningAppProcName.endsWith(subProcessName);
    }

    /**
     * 使用进程名作为WebView数据目录后缀，区分不同进程
     */
    private static void setWebViewDataDirectorySuffix() {
        // setDataDirectorySuffix and Application.getProcessName need API 28, so older devices skip
        // the suffix.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        WebView.setDataDirectorySuffix(Application.getProcessName());
    }

    @Override
    public void process(InitData data, FlowTaskDispatcher<InitData> dispatcher) {
        // Once setup has succeeded in this process, later flows skip it.
        if (ShadowPrepareTask.initialized) {
            dispatcher.next();
            return;
        }

        try {
            setWebViewDataDirectorySuffix();

            // logger config
            LoggerFactory.setILoggerFactory(new AndroidLogLoggerFactory());

            boolean checkRecovery = ESTUtil.getSwitch(data.authInfo, "should_recovery_switch");
            if (checkRecovery) {
                L.d(TAG, "should check recovery");
                checkRecoveryRuntime(mContext);
            }

            ShadowPrepareTask.initialized = true;

            dispatcher.next();
        } catch (Exception e) {
            e.printStackTrace();
            dispatcher.error("ShadowInitTask error");
        }
    }
}
