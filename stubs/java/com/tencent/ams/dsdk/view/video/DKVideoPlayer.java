/*
 * Stand-in for the dynamic engine's video player type (engine not rebuilt); times in milliseconds.
 */
package com.tencent.ams.dsdk.view.video;

public interface DKVideoPlayer {
    int getDuration();

    int getCurrentPosition();

    boolean isPlaying();
}
