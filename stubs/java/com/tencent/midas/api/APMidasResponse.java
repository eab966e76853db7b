/*
 * Stand-in for the billing SDK's payment result (the SDK is outside code).
 */
package com.tencent.midas.api;

public class APMidasResponse {
    public int resultCode;
    public String resultMsg;
}
