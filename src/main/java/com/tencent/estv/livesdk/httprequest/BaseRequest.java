/*
 * Base for signed HTTP requests: doRequest joins HTTP_HOST, the subclass path and common query
 * parameters from InitData, sends them through HttpClient with the subclass body and headers, and
 * turns the JSON reply into a BaseResp whose data or error code goes to the BaseResult. The
 * headers are filled in while the URL is built, and Java evaluates arguments left to right, so
 * addCommParams runs before getHeader is read.
 */
package com.tencent.estv.livesdk.httprequest;

import android.net.Uri;
import android.os.Build;

import com.tencent.estv.http.HttpCallback;
import com.tencent.estv.http.HttpClient;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.InitParamBean;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.TGASHA256EncryptUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> {

    public static String HTTP_HOST = "";
    /**
     * Static counter shared by all requests; each built URL takes the current value, starting at
     * 1, and then increments it.
     */
    public static int REQUEST_SEQ = 1;
    protected final Map<String, String> mHeaders = new HashMap<>();

    public void doRequest(final Type type, final BaseResult<T> result) {
        String url = HTTP_HOST + getPath();
        HttpClient.getInstance().doRequest(addCommParams(url), getParams(), getHeader(), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The cast is unchecked, so type must describe a BaseResp with the expected
                    // data; any exception while parsing or reading the response is reported as -1
                    // with its message.
                    BaseResp<T> resp = (BaseResp<T>) GsonUtils.fromJson(data, type);
                    if (resp.isSuccessful()) {
                        result.onResult(resp.data);
                    } else {
                        // A response that is not successful passes its result field as the error
                        // code, with an empty message.
                        result.onError(resp.result, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onError(-1, "响应解析出错" + e.getMessage());
                }
            }

            @Override
            public void onFail(int code, String msg) {
                result.onError(code, msg);
            }
        });
    }

    /**
     * The query starts with "?", so getPath must not already carry one; only model is URL-encoded
     * here.
     */
    private String addCommParams(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        InitParamBean initParamBean = InitData.getInstance().initParamBean;
        sb.append("sdk_appid=").append(initParamBean.sdkAppId).append("&");
        sb.append("client_type=").append(1).append("&");
        sb.append("app_type=").append(0).append("&");
        sb.append("client_ver=").append(getClient()).append("&");
        // Post-increment: the first request sends seq=1, the next seq=2.
        sb.append("seq=").append(REQUEST_SEQ++).append("&");
        sb.append("userid=").append(initParamBean.gameUid).append("&");
        sb.append("openid=").append(initParamBean.openId).append("&");
        sb.append("model=").append(Uri.encode(initParamBean.model)).append("&");
        sb.append("os_ver=").append(Build.VERSION.SDK_INT).append("&");
        sb.append("area=").append(initParamBean.areaId).append("&");
        sb.append("partition=").append(initParamBean.partition).append("&");
        sb.append("platid=").append("1").append("&");
        sb.append("account_type=").append(initParamBean.accountType);
        String params = sb.toString();

        if (InitData.getInstance().authInfo != null) {
            mHeaders.put("X-ESTV-AuthToken", InitData.getInstance().authInfo.auth_token);
        }

        // The token is derived from the path, this exact query string with its leading "?", the
        // body and the secret key, so the query must not change after this line.
        String token = TGASHA256EncryptUtil.getToken(getPath(), params, getParams(), initParamBean.secretKey);
        mHeaders.put("X-ESTV-Token", token);
        return url + params;
    }


    protected abstract String getParams();

    protected abstract String getPath();

    private String getClient() {
        // A pluginVersion of 0 sends a fixed client version; any other value is sent as its
        // decimal string.
        if (InitData.getInstance().pluginVersion == 0) {
            return "1900593001";
        } else {
            return String.valueOf(InitData.getInstance().pluginVersion);
        }
    }


    public Map<String, String> getHeader() {
        return mHeaders;
    }

}
