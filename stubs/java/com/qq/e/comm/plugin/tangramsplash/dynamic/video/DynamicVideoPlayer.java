/*
 * Stand-in for the ad SDK's video player for dynamic templates (ad services are not rebuilt): no
 * decoding or sound; it keeps the play state, and the position runs with the clock while playing,
 * up to the order's video duration.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic.video;

import android.content.Context;
import android.os.SystemClock;
import android.util.Size;

import com.qq.e.comm.plugin.base.ad.model.SplashOrder;
import com.tencent.ams.dsdk.view.video.DKVideoPlayer;
import com.tencent.ams.fusion.dynamic.DynamicViewBridgeListener;

public class DynamicVideoPlayer implements DKVideoPlayer {
    private final int duration;
    private long startedAt;
    private int position;
    private boolean playing;

    public DynamicVideoPlayer(Context context, String posId, DynamicViewBridgeListener listener, SplashOrder order) {
        duration = order.getVideoDuration();
    }

    public synchronized void start() {
        if (!playing) {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    public synchronized void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public synchronized void stop() {
        position = 0;
        playing = false;
    }

    public void release() {
        stop();
    }

    public void setMute(boolean mute) {
    }

    /** Unknown: nothing is decoded. */
    public Size getVideoSize() {
        return null;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public synchronized int getCurrentPosition() {
        return playing ? (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Override
    public synchronized boolean isPlaying() {
        return playing && getCurrentPosition() < duration;
    }
}
