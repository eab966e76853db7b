/*
 * Runnable that starts publishing through the callback's gameLive. It reads mRtmpUrl only when
 * run, so it uses whatever URL is stored at that moment.
 */
package live.task;

import com.tencent.wx.gamelive.JalneVelLive;

public class StartPublishTask implements Runnable {
    public final JalneVelLive.IlinkLiveCallback callback;

    public StartPublishTask(JalneVelLive.IlinkLiveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Publishes to the URL the last rtmp url update prepared.
        callback.gameLive.startPublish(callback.gameLive.mRtmpUrl);
    }
}
