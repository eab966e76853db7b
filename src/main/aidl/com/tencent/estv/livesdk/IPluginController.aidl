package com.tencent.estv.livesdk;

import com.tencent.estv.livesdk.IHostCallback;

interface IPluginController {
    String available(String info);
    boolean available2();
    boolean closeFloatPlayer(String info);
    void firePlugin(String info, int source);
    void getAnchorBusList(String info);
    boolean getSwitch(String info);
    boolean hideFloatPlayer(String info);
    void init(String params);
    void invokeCallback(String callId, int code, String data);
    boolean notifyFloatPlayer(String info);
    void openAnchorRoom(String info);
    boolean openCommunity(String info);
    boolean openPopWindow();
    boolean quitLive(String params);
    void setHostCallback(IHostCallback callback);
    boolean showFloatPlayer(String info);
    boolean updateStartParams(String gsonObjStr);
}
