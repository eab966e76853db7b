/*
 * Stand-in for the sign-in SDK's share API (the SDK is outside code): it keeps each request as
 * "method|channel|type|title" in order.
 */
package com.tencent.gcloud.msdk.api.friend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MSDKFriend {

    public static final List<String> sent = new CopyOnWriteArrayList<>();

    public static void share(MSDKFriendReqInfo info, String channel) {
        sent.add("share|" + channel + "|" + info.type + "|" + info.title);
    }

    public static void sendMessage(MSDKFriendReqInfo info, String channel) {
        sent.add("sendMessage|" + channel + "|" + info.type + "|" + info.title);
    }
}
