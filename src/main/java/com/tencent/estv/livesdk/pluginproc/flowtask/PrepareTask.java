/*
 * Prepares InitData for later tasks. When the local debug switch is on, it first overrides init
 * parameters with non-empty local values. It then resolves the HTTP environment id and builds an
 * env path from the sdk app id and the environment name, which it also passes to FilePath.init.
 * Any exception in these steps ends the flow through dispatcher.error instead of next.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.LocalSwitchBean;
import com.tencent.estv.livesdk.utils.ESTPluginTool;
import com.tencent.estv.livesdk.utils.FilePath;

public class PrepareTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_PrepareTask";

    private final Context context;

    public PrepareTask(Context context) {
        this.context = context;
    }

    @Override
    public void process(InitData data, FlowTaskDispatcher<InitData> dispatcher) {
        try {
            // Must run first because an overridden sdkAppId becomes part of the env path built
            // below.
            localParamReplace(data);
            data.envId = ESTPluginTool.initHttpEnv(data);
            // For example, sdkAppId "123" with an environment named PROD gives "123-PROD"; the
            // FilePath.init argument on the next line is built the same way.
            data.envPath = data.initParamBean.sdkAppId + "-" + Environment.getEnv(data.envId).name();
            FilePath.init(context,data.initParamBean.sdkAppId + "-" + Environment.getEnv(data.envId).name());

            dispatcher.next();
        } catch (Exception e) {
            dispatcher.error("error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each override applies only when its local value is non-empty, so empty fields keep the
     * values already in initParamBean; with Debug off nothing at all is changed.
     */
    private void localParamReplace(InitData initData) {
        LocalSwitchBean localSwitchBean = initData.localSwitch;
        if (localSwitchBean.Debug) {
            if (!TextUtils.isEmpty(localSwitchBean.customOpenid)) {
                initData.initParamBean.openId = initData.localSwitch.customOpenid;
            }

            if (!TextUtils.isEmpty(initData.localSwitch.customUid)) {
                initData.initParamBean.gameUid = initData.localSwitch.customUid;
            }

            if (!TextUtils.isEmpty(initData.localSwitch.sdkAppId)) {
                initData.initParamBean.sdkAppId = initData.localSwitch.sdkAppId;
            }

            if (!TextUtils.isEmpty(initData.localSwitch.secretKey)) {
                initData.initParamBean.secretKey = initData.localSwitch.secretKey;
            }

            if (!TextUtils.isEmpty(initData.localSwitch.nickname)) {
                initData.initParamBean.nickName = initData.localSwitch.nickname;
            }

            // Forcing "1" here is what makes InitBuglyTask start crash reporting in debug mode.
            initData.initParamBean.isDebug = "1";
            initData.isSkinLocalUpdate = initData.localSwitch.isSkinLocalUpdate;
        }
    }

}
