package com.tencent.estv.livesdk;

import com.tencent.estv.livesdk.service.IPCMessage;

interface IHostCallback {
    void callGameEngine(String method, String callernId);
    void callGameProcess(in IPCMessage info, String callernId);
}
