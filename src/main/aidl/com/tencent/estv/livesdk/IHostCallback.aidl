package com.tencent.estv.livesdk;

import com.tencent.estv.livesdk.service.IPCMessage;

interface IHostCallback {
    void callGameEngine(String message, String callId);
    void callGameProcess(in IPCMessage info, String callId);
}
