/*
 * Stand-in for the sign-in SDK's share API (the SDK is outside code): nothing is shared.
 */
package com.tencent.gcloud.msdk.api.friend;

public class MSDKFriend {

    public static void share(MSDKFriendReqInfo info, String channel) {
    }

    public static void sendMessage(MSDKFriendReqInfo info, String channel) {
    }
}
