/*
 * Launches a Midas goods payment for a plugin request and reports the outcome through
 * BaseGameCaller.callback. call reads the request fields from the JSON params, merges them with
 * the login data from MSDKUtil.getMidasParam, picks session fields by MSDK version and account
 * type, then posts launchPay to the main thread. The payment result arrives later in the Midas
 * callback and becomes a JSON reply whose "type" carries the pay result code. Failures before
 * launch, and an expired login, reply with code -1 and a short message instead.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.MSDKUtil;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGoodsRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidasPayCaller extends BaseGameCaller {

    private final String TAG = "MidasPayCaller";

    public MidasPayCaller(String callId, IPluginController controller) {
        super(callId, controller);

    }

    /*
   type	                    0：购买成功, -1:支付出错, 2:用户取消，3：参数错误 其他：支付其他错误
   tips:	                    支付结果描述
   result:	                支付其他的信息透传
   */
    private void callPluginMidasPayForGoodsBack(int type, String tips, String result) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("tips", tips);
            json.put("result", result);
            Log.e(TAG, "callPluginMidasPayForGoodsBack :" + json);
            callback(0,json.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void call(String params, byte [] buffer) {
        try {
            Context c = ESTPluginStarter.getInstance().getContext();
            // launchPay needs an Activity, so any other context replies -1 and no payment starts.
            if(!(c instanceof Activity)){
                callback(-1,"context is not activity");
                return;
            }
            final Activity activity = (Activity) c;
            JSONObject json = new JSONObject(params);
            // optInt gives 0 when "num" is missing, so saveValue becomes "0".
            int num = json.optInt("num");
            MidasParam midasParam = MSDKUtil.getMidasParam();
            final APMidasGoodsRequest midasRequest = new APMidasGoodsRequest();
            midasRequest.tokenType = 1;
            midasRequest.offerId = json.optString("offerId");    //米大师后台申请的米大师appId
            //openId and openKey
            midasRequest.openId = midasParam.openId;
            midasRequest.openKey = midasParam.openKey;
            // With v3, accountType "1" and "2" choose the session fields; any other accountType
            // leaves sessionType and sessionId unset. With v5 the itop values are always used.
            if(midasParam.isV3){
                L.d(TAG,"msdk is v3");
                if("1".equals(json.optString("accountType"))){
                    midasRequest.sessionType = "kp_actoken";
                    midasRequest.sessionId = "openid";
                }else if("2".equals(json.optString("accountType"))){
                    midasRequest.sessionType = "wc_actoken";
                    midasRequest.sessionId = "hy_gameid";
                }
            }else{
                L.d(TAG,"msdk is v5");
                midasRequest.sessionType = "itop";
                midasRequest.sessionId = "itopid";
            }
            // zoneId falls back to "1" when "zone_id" is absent.
            midasRequest.zoneId = json.optString("zone_id","1");
            midasRequest.pf = midasParam.pf;                //平台来源
            midasRequest.pfKey = midasParam.pfKey;              //对这次平台来源pf校验
            midasRequest.acctType = "common";
            midasRequest.goodsTokenUrl = json.optString("url_params");
            midasRequest.saveValue = num + "";
            midasRequest.isCanChange = false;              //禁止切换米大师的支付方式
            // Switches the Midas environment to test and turns on its logging only when the
            // request's "Debug" flag is true.
            if(json.optBoolean("Debug")){
                APMidasPayAPI.setEnv("test");
                APMidasPayAPI.setLogEnable(true);
            }
            // The launch is posted to the main looper, so call may run on any thread and returns
            // before the payment finishes; the result reaches the plugin only through the callback
            // below.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    APMidasPayAPI.launchPay(activity, midasRequest, new IAPMidasPayCallBack() {
                        @Override
                        public void MidasPayCallBack(APMidasResponse response) {
                            Log.d(TAG, "支付sdk回调应用");
                            // 0 支付成功  2 用户取消   3 参数错误  -1 支付出错  其他 未知
                            switch (response.resultCode) {
                                case -1:
                                    Log.e(TAG, "支付出错");
                                    callPluginMidasPayForGoodsBack(-1, "支付出错", response.resultMsg);
                                    break;
                                case 0:
                                    Log.e(TAG, "支付成功");
                                    callPluginMidasPayForGoodsBack(0, "支付成功", response.resultMsg);
                                    break;
                                case 2:
                                    Log.e(TAG, "用户取消");
                                    callPluginMidasPayForGoodsBack(2, "用户取消", response.resultMsg);
                                    break;
                                case 3:
                                    Log.e(TAG, "参数错误");
                                    callPluginMidasPayForGoodsBack(3, "参数错误", response.resultMsg);
                                    break;
                                default:
                                    Log.e(TAG, "支付其他问题：" + response.resultCode);
                                    callPluginMidasPayForGoodsBack(response.resultCode, "支付其他问题", response.resultMsg);
                                    break;
                            }
                        }

                        @Override
                        public void MidasPayNeedLogin() {
                            Log.e(TAG, "登录票据过期，请重新登录");
                            callback(-1,"MidasPayNeedLogin");
                        }
                    });
                }
            });
        } catch (JSONException e) {
            callback(-1,"exception:"+e.getMessage());
        }
    }
}
