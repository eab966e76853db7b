/*
 * Stand-in for the sign-in SDK's share API (the SDK is outside code): it keeps each request as
 * "method|channel|type|title|desc|link|imagePath" in order; nothing is sent.
 */
package com.tencent.gcloud.msdk.api.friend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MSDKFriend {

    public static final List<String> shares = new CopyOnWriteArrayList<>();

    public static void share(MSDKFriendReqInfo info, String channel) {
        keep("share", info, channel);
    }

    public static void sendMessage(MSDKFriendReqInfo info, String channel) {
        keep("sendMessage", info, channel);
    }

    private static void keep(String method, MSDKFriendReqInfo info, String channel) {
        shares.add(method + "|" + channel + "|" + info.type + "|" + info.title + "|" + info.desc + "|" + info.link
                + "|" + info.imagePath);
    }
}
