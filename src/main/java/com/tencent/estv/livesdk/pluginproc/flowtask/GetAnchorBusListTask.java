/*
 * Flow step that requests the anchor bus list and stores the JSON result in
 * InitData.anchorBusList. The result is optional: a failed request sets the field to null and
 * still calls dispatcher.next, so this step never stops the flow.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.GetAnchorBusListRequest;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.L;

public class GetAnchorBusListTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_GetAnchorBusListTask";
    private final Context mContext;

    public GetAnchorBusListTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        GetAnchorBusListRequest request = new GetAnchorBusListRequest();
        request.doRequest(new TypeToken<BaseResp<JsonObject>>() {
                }.getType(),
                new BaseResult<JsonObject>() {
                    @Override
                    public void onError(int errcode, String errmsg) {
                        L.e(TAG, "GetAnchorBusList请求失败:" + errcode);
                        // Cleared to null on failure, so later readers must handle a missing list
                        // rather than see an earlier value.
                        data.anchorBusList = null;
                        dispatcher.next();
                    }

                    @Override
                    public void onResult(JsonObject value) {
                        L.d(TAG, "GetAnchorBusList请求成功 : " + value.toString());
                        // Stores the raw JsonObject without checking its contents.
                        data.anchorBusList = value;
                        dispatcher.next();
                    }
                });
    }

}
