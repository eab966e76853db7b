/*
 * Stand-in for the billing SDK's payment listener (the SDK is outside code).
 */
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
