/*
 * Handles a plugin request that either opens a URL in the MSDK web view or launches a WeChat mini
 * program, depending on whether "url" is present. The web view is reached by reflection, trying
 * the v3 class first and falling back to the v5 class, so the code compiles without either SDK and
 * works with whichever one is on the classpath. The outcome is reported through callback with 0 or
 * -1.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.StringUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenMSDKWebViewGameCaller extends BaseGameCaller{

    private static String TAG = "livesdk_OpenMSDKWebView";

    public OpenMSDKWebViewGameCaller(String callId, IPluginController controller) {
        super(callId, controller);
    }

    /**
     * 打开微信小程序
     * @param wxAppid 微信APPID
     * @param id 小程序原始ID
     * @param path 拉起小程序页面的路径
     */
    private void openMiniProgram(String wxAppid, String id, String path) {
        // The API object is built from the starter's context and the given appid. miniprogramType
        // is written by reflection; if that fails, it is only logged and the request is still
        // sent. The return value of sendReq is not checked.
        L.d(TAG,"openMiniProgram" + wxAppid + "  " + id + "  " + path);
        IWXAPI api = WXAPIFactory.createWXAPI(ESTPluginStarter.getInstance().getContext(), wxAppid);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = id;
        req.path = path;   //拉起小程序页面的可带参路径
        try{
            Field miniprogramType = req.getClass().getDeclaredField("miniprogramType");
            miniprogramType.set(req, 0);
        }catch (Exception e){
            L.e(TAG,"miniprogramType error" + e.getMessage());
        }
        api.sendReq(req);
    }


    /**
     * The v3 entry is the static callWGOpenUrl(String), which takes no orientation. Any exception
     * there, including the class being absent, falls through to the v5 openUrl with six arguments;
     * false is returned only when both attempts fail.
     */
    private boolean openWebView(String url, int orientation){
        try {
            L.d(TAG,"尝试调用v3版本");
            Class<?> msdk = Class.forName("com.tencent.msdk.api.WGPlatform");
            Method callWgOpenUrl = msdk.getDeclaredMethod("callWGOpenUrl",String.class);
            callWgOpenUrl.invoke(null, url);
            L.d(TAG,"调用v3版本成功");
            return true;
        }catch (Exception e){
            try{
                L.d(TAG,"尝试调用v5版本");
                Class<?> msdkWebView = Class.forName("com.tencent.gcloud.msdk.api.webview.MSDKWebView");
                Method openUrl = msdkWebView.getDeclaredMethod("openUrl", String.class,int.class,boolean.class,boolean.class,String.class,boolean.class);
                // After the url and the orientation, the v5 call uses fixed argument values.
                openUrl.invoke(null, url, orientation, false, true, "", false);
                L.d(TAG,"调用v5版本成功");
                return true;
            }catch (Exception e2){
                L.d(TAG,"调用v5版本失败");
                e2.printStackTrace();
            }
        }
        return false;
    }


    @Override
    public void call(String params, byte[] buffer) {
        L.d(TAG,String.format("call, param = %s",params));
        try {
            JSONObject json = new JSONObject(params);
            String url = json.optString("url");
            // Orientation defaults to 1 when the request omits it.
            int orientation = json.optInt("orientation", 1);
            // A non-empty "url" takes the web-view path and returns; otherwise the mini-program
            // fields are read, each defaulting to "" when absent.
            if(StringUtils.isNotEmpty(url)){
                if(openWebView(url, orientation))
                    callback(0,"success");
                else
                    callback(-1,"openWebView fail");
                return;
            }

            String id = json.optString("id");    //小程序原始id
            String wxAppid = json.optString("wxAppid");  //微信appid
            String path = json.optString("path");
            openMiniProgram(wxAppid, id, path);
            // Success is reported once the request has been handed to the WeChat API, whatever
            // sendReq returned.
            callback(0,"success");
        } catch (JSONException e) {
            e.printStackTrace();
            callback(-1,"exception:"+e.getMessage());
        }
    }
}
