/*
 * Listener for a push's connection result, its end with a reason and duration, and text data
 * reports.
 */
package com.tencent.wx.gamelive.pusher;

/**
 * Events RtmpPusher forwards from its native side.
 */
public interface OnRtmpPushEvent {
    /**
     * state 0 means connected, any other value is a connect failure.
     */
    void onConnectEvent(int state);

    void onStreamPushEvent(int pushEndReason, int duration);

    void onRtmpDataReportEvent(String info);
}
