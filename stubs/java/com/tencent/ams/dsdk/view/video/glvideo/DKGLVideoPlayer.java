/*
 * Stand-in for the dynamic engine's GL video player type (engine not rebuilt).
 */
package com.tencent.ams.dsdk.view.video.glvideo;

public interface DKGLVideoPlayer {
}
