/*
 * Wraps the nativeCapture library's capture and encode controls (start with size, bitrate, frame
 * rate and key-frame interval, pause, resume, bitrate change, forced key frame, stop, release). It
 * keeps a renderer name in a static field shared by all instances. Private callbacks hand frame,
 * surface and error events to JalneVelLive's shared instance.
 */
package com.tencent.wx.gamelive.render;

import android.view.Surface;

import com.tencent.wx.gamelive.JalneVelLive;

public class TextureRender {

    static {
        System.loadLibrary("nativeCapture");
    }

    public native void onDraw();

    public native int start(int width, int height, int bps, int fps, int keyFrameInterval, boolean background, boolean virtualMode, String commandPath);

    public native void pause();

    public native void resume();

    public native boolean changeBitrate(int bps);

    public native boolean forceKeyframe();

    public native void stop();

    public native void release();

    /**
     * Static, so one value is shared across all instances; it stays null until setRenderer is
     * called.
     */
    public static String mRenderer;

    public static String getRenderer() {
        // Maps an unset renderer to an empty string so callers never receive null.
        return mRenderer != null ? mRenderer : "";
    }

    public static void setRenderer(String renderer) {
        mRenderer = renderer;
    }

    private void onFrameAvailableSoon() {
        // These three callbacks all forward to the shared JalneVelLive instance, so every
        // TextureRender reports to the same place.
        JalneVelLive.sharedInstance().onFrameAvailableSoon();
    }

    /**
     * The Surface comes entirely from the shared JalneVelLive instance for the requested width and
     * height.
     */
    private Surface prepareEncoderInputSurface(int width, int height) {
        return JalneVelLive.sharedInstance().prepareEncoderInputSurface(width, height);
    }

    private void onErrorEvent(int errCode) {
        JalneVelLive.sharedInstance().onNativeError(errCode);
    }


}
