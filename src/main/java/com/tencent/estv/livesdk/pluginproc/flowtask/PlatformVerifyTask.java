/*
 * Gates the init flow on the device: it stops the flow with dispatcher.error when the API level is
 * 21 or lower or when the primary ABI is not one of the two listed ARM ABIs, and otherwise calls
 * dispatcher.next.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.os.Build;
import android.util.Log;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;

import java.util.ArrayList;
import java.util.List;

public class PlatformVerifyTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_PlatformTask";

    @Override
    public void process(InitData data, FlowTaskDispatcher<InitData> dispatcher) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Only the primary ABI is checked, by exact string match against the list below.
        String cpuArch = Build.CPU_ABI;

        // The comparison is inclusive, so API 21 itself is rejected and API 22 is the lowest level
        // that passes.
        if (sdkVersion <= 21) {
            Log.e(TAG, "Android版本过低，需要5.0以上");
            dispatcher.error("sdk version is too low: " + sdkVersion);
            return;
        }

        List<String> supportArchList = new ArrayList<String>();
        supportArchList.add("armeabi-v7a");
        supportArchList.add("arm64-v8a");
        if (!supportArchList.contains(cpuArch)) {
            Log.e(TAG, "CPU支持架构不匹配，需要armeabi-v7a或者arm64-v8a");
            dispatcher.error("abi is not supported: " + cpuArch);
            return;
        }

        Log.d(TAG, "PlatformVerify成功: Android版本:" + sdkVersion + " ,CPU架构:" + cpuArch);
        dispatcher.next();
    }
}
