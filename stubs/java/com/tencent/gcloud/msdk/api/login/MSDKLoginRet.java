/*
 * Stand-in for the sign-in SDK's login record (the SDK is outside code).
 */
package com.tencent.gcloud.msdk.api.login;

public class MSDKLoginRet {
    public String openID;
    public String token;
    public String channel;
    public String channelInfo;
    public String pf;
    public String pfKey;
}
