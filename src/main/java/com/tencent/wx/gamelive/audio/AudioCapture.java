/*
 * Declares a native audio capture and mixing interface whose work happens in a JNI library, with
 * one Java-side helper that prepares model files before preprocessing is enabled. Game, microphone
 * and remote PCM are pushed in through ByteBuffers with explicit length, sample rate and channel
 * count.
 */
package com.tencent.wx.gamelive.audio;

import android.content.Context;

import jalnevel.core.ActivityHelper;

import java.io.File;
import java.nio.ByteBuffer;

public class AudioCapture {

    public static final String MODEL_DIR = "audioProc";

    public native void disableVoiceAudio();

    /**
     * The model path is built as the cache directory plus "audioProc". The helper is called with
     * that same folder name before the path is handed to the native enablePreproc, so the native
     * side is only given the directory after the asset copy call has returned.
     */
    public void enablePreprocess(Context context, int flag) {
        String modelDir = context.getCacheDir().getAbsolutePath() + File.separator + MODEL_DIR;
        ActivityHelper.copyAssetsToCache(context, MODEL_DIR);

        enablePreproc(flag, modelDir);
    }

    public native void enablePreproc(int flag, String modelDir);

    public native void enableVocalEnhance(boolean enable);

    public native int enableVoiceAudio();

    public native void pauseCapture();

    public native void resumeCapture();

    public native void sendGamePcm(ByteBuffer buffer, int len, int sample, int channel, int fmt);

    public native void sendRecordPcm(ByteBuffer buffer, int len, int sample, int channel);

    public native void sendRemotePcm(ByteBuffer buffer, int len, int sample, int channel);

    public native void setGameMixFactor(float factor);

    public native void setSampleRate(int sampleRate);

    public native void startCapture(String specPath);

    public native void stopCapture();
}
