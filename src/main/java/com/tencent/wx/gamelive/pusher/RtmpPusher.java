/*
 * Wraps the rtmpPusher native library. Native methods carry setup with url and stream id, SPS/PPS,
 * H.264 and AAC buffers, SEI JSON, extra settings, publish start and teardown. The private on*
 * callbacks have no Java callers here; each forwards to the listener only when one is set.
 */
package com.tencent.wx.gamelive.pusher;

import java.nio.ByteBuffer;

public class RtmpPusher {


    static {
        // Runs at class initialization, before any native method here can be bound; a missing
        // library fails class loading.
        System.loadLibrary("rtmpPusher");
    }

    /**
     * Public and also set by setOnRtmpPushEvent; a null value makes every callback a no-op.
     */
    public OnRtmpPushEvent mOnRtmpPushEvent;

    private void onConnectEvent(int state) {
        if (mOnRtmpPushEvent != null) {
            mOnRtmpPushEvent.onConnectEvent(state);
        }
    }

    private void onStreamPushEvent(int pushEndReason, int duration) {
        if (mOnRtmpPushEvent != null) {
            mOnRtmpPushEvent.onStreamPushEvent(pushEndReason, duration);
        }
    }

    private void onRtmpDataReportEvent(byte[] byteInfo) {
        if (mOnRtmpPushEvent != null) {
            // Decodes the bytes with the platform default charset.
            mOnRtmpPushEvent.onRtmpDataReportEvent(new String(byteInfo));
        }
    }

    public native int init(String url,String streamId,int isDebug);

    public native void uninit();

    public native void sendAACAudioData(ByteBuffer audioByteBuffer);

    public native void sendH264VideoData(ByteBuffer videoByteBuffer, int videoSize, long timestamp, boolean isKeyFrame);

    public native void sendSpsPps(ByteBuffer spsByteBuffer, ByteBuffer ppsByteBuffer);

    public native void sendSEI(String seiJson);

    public native void setExtraSetting(String settings);

    public native void startPublish();

    public void setOnRtmpPushEvent(OnRtmpPushEvent onRtmpPushEvent) {
        this.mOnRtmpPushEvent = onRtmpPushEvent;
    }

}
