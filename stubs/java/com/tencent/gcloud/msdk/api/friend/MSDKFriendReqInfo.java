/*
 * Stand-in for the sign-in SDK's share request (the SDK is outside code).
 */
package com.tencent.gcloud.msdk.api.friend;

public class MSDKFriendReqInfo {
    public static final int FRIEND_REQ_IMG = 2;
    public static final int FRIEND_REQ_MINI_APP = 7;

    public int type;
    public String title;
    public String desc;
    public String link;
    public String thumbPath;
    public String imagePath;
    public String extraJson;
}
