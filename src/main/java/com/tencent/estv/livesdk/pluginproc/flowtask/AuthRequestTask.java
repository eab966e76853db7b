/*
 * Flow step that sends the auth request built from InitData's msdkParam, nickname and avatar URL,
 * plus a refresh token when L.DEBUG is set. On success it stores the AuthBean in the shared
 * InitData.authInfo, which later steps read config and switches from. It then lets the flow
 * continue only if box_switch is on, picking a random API host first. A failed request or a closed
 * switch both end in dispatcher.error instead of next.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.util.Log;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.google.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.AuthRequest;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.AuthBean;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.L;

import java.util.Random;

public class AuthRequestTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_AuthReqTask";

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        // refreshToken stays empty unless L.DEBUG is true, in which case it comes from the local
        // switch settings.
        String refreshToken = "";
        if (L.DEBUG) {
            refreshToken = data.localSwitch.refreshToken;
        }

        new AuthRequest(data.msdkParam, data.initParamBean.nickName, data.initParamBean.avatarUrl, refreshToken)
                .doRequest(new TypeToken<BaseResp<AuthBean>>() {
                        }.getType(),
                        new BaseResult<AuthBean>() {
                            @Override
                            public void onError(int errcode, String errmsg) {
                                L.e(TAG, "auth请求失败:" + errcode);
                                // Hands the error code to the dispatcher instead of advancing to
                                // the next task.
                                dispatcher.error("auth请求失败:" + errcode);
                            }

                            @Override
                            public void onResult(AuthBean value) {
                                L.d(TAG, "auth接口请求成功");
                                // authInfo is stored before the switch check, so it is set even
                                // when the flow then errors out on box_switch.
                                data.authInfo = value;
                                if (ESTUtil.getSwitch(value, ConfigKey.BOX_SWITCH)) {
                                    String[] urls = value.api_ap_list;
                                    // A null or empty api_ap_list leaves HTTP_HOST as it was.
                                    if (urls != null && urls.length > 0) {
                                        Random random = new Random();
                                        // Example: with three hosts, nextInt(3) yields 0, 1 or 2.
                                        // The chosen value goes into a static field, so it
                                        // outlives this task.
                                        int index = random.nextInt(value.api_ap_list.length);
                                        Log.d(TAG, "onResult, index is " + index + ", length is " + value.api_ap_list.length);
                                        BaseRequest.HTTP_HOST = value.api_ap_list[index];
                                    }
                                    dispatcher.next();
                                } else {
                                    L.e(TAG, "method init, box_switch is close");
                                    dispatcher.error("box_switch is closed");
                                }

                            }
                        });
    }
}
