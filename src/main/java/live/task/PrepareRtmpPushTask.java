/*
 * Wraps one RTMP URL and the live callback so that, when run on any thread or executor, it calls
 * prepareRtmpPush on the callback's gameLive.
 */
package live.task;

import com.tencent.wx.gamelive.JalneVelLive;

public class PrepareRtmpPushTask implements Runnable {
    public final JalneVelLive.IlinkLiveCallback callback;
    public final String rtmpUrl;

    public PrepareRtmpPushTask(JalneVelLive.IlinkLiveCallback callback, String rtmpUrl) {
        this.callback = callback;
        this.rtmpUrl = rtmpUrl;
    }

    @Override
    public void run() {
        callback.gameLive.prepareRtmpPush(rtmpUrl);
    }
}
