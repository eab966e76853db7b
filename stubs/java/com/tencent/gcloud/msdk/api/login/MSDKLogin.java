/*
 * Stand-in for the sign-in SDK's login API (the SDK is outside code): it holds the current login,
 * empty until the game signs in.
 */
package com.tencent.gcloud.msdk.api.login;

public class MSDKLogin {

    private static final MSDKLoginRet sLoginRet = new MSDKLoginRet();

    public static MSDKLoginRet getLoginRet() {
        return sLoginRet;
    }
}
