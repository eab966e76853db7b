/*
 * Wraps a callback so that closing its gameLive WebView can be deferred and run later as a
 * Runnable.
 */
package app.ilink.live.task;

import com.tencent.wx.gamelive.JalneVelLive;

public class CloseWebViewTask implements Runnable {
    public final JalneVelLive.IlinkLiveCallback callback;

    public CloseWebViewTask(JalneVelLive.IlinkLiveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.gameLive.closeWebView();
    }
}
