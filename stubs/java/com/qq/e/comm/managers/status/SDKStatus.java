/*
 * Stand-in for the ad SDK's status (ad services are not rebuilt): the version code of the SDK
 * build, which an embedding build sets.
 */
package com.qq.e.comm.managers.status;

public class SDKStatus {
    private static volatile int sdkVersionCode = 260;

    public static void setSDKVersionCode(int versionCode) {
        sdkVersionCode = versionCode;
    }

    public static int getSDKVersionCode() {
        return sdkVersionCode;
    }
}
