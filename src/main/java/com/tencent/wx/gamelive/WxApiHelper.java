/*
 * Holds one process-wide IWXAPI and builds two kinds of WeChat open SDK requests with it: a
 * SendAuth request for the channel live-stream scope, and a WXChannelStartLive request carrying a
 * JSON string and an open id. The API object is injected through setWxApi, and both request
 * methods check it for null before sending.
 */
package com.tencent.wx.gamelive;

import com.tencent.mm.opensdk.modelbiz.WXChannelStartLive;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WxApiHelper {
    /**
     * Public and written only by sharedInstance. Because it is volatile, the unsynchronized first
     * null check sees a fully constructed instance.
     */
    public volatile static WxApiHelper mInstance = null;
    /**
     * Not volatile and not synchronized, so a value set on one thread is not guaranteed to be
     * visible right away on another.
     */
    public IWXAPI mWXApi = null;

    /**
     * Double-checked lazy init. The lock is JalneVelLive.class, not this class, and the volatile
     * field makes the new instance visible to other threads.
     */
    public static WxApiHelper sharedInstance() {
        if (mInstance == null) {
            synchronized (JalneVelLive.class) {
                if (mInstance == null) {
                    mInstance = new WxApiHelper();
                }
                return mInstance;
            }
        }
        return mInstance;
    }

    /**
     * Returns false without building a request when no API has been set. Otherwise it returns
     * whatever sendReq reports, using a fixed scope and state pair.
     */
    public boolean channelPermissionAuth() {
        if (this.mWXApi == null) {
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_channels_livestream";
        req.state = "livestream";
        return this.mWXApi.sendReq(req);
    }

    public void setWxApi(IWXAPI wxApi){
        this.mWXApi = wxApi;
    }

    /**
     * Copies both strings into the request without validating them, and returns false when no API
     * has been set.
     */
    public boolean startChannelLive(String liveJsonInfo, String openId){
        if (this.mWXApi == null) {
            return false;
        }
        WXChannelStartLive.Req req = new WXChannelStartLive.Req();
        req.liveJsonInfo = liveJsonInfo;
        req.openId = openId;
        return this.mWXApi.sendReq(req);
    }


}
