/*
 * Stand-in for the billing SDK (the SDK is outside code). No payment is ever made: a request
 * without openId/openKey asks for a login, any other ends unpaid (result 2, cancelled).
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.midas.api.request.APMidasGoodsRequest;

public class APMidasPayAPI {

    public static void setEnv(String e) {
    }

    public static void setLogEnable(boolean enable) {
    }

    public static void launchPay(Activity activity, APMidasGoodsRequest request, IAPMidasPayCallBack callBack) {
        if (TextUtils.isEmpty(request.openId) || TextUtils.isEmpty(request.openKey)) {
            callBack.MidasPayNeedLogin();
            return;
        }
        APMidasResponse response = new APMidasResponse();
        response.resultCode = 2;
        response.resultMsg = "not paid: offer " + request.offerId + ", " + request.saveValue + " in zone " + request.zoneId;
        callBack.MidasPayCallBack(response);
    }
}
