/*
 * Stand-in for the WeChat open SDK (outside code): the channel start-live request.
 */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXChannelStartLive {
    private WXChannelStartLive() {
    }

    public static class Req extends BaseReq {
        public String liveJsonInfo;
    }
}
