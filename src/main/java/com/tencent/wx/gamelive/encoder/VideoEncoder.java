/*
 * Encodes frames drawn into the codec's input surface as H.264 and passes the output to an
 * RtmpPusher. The constructor configures and starts the codec. drain is then called repeatedly to
 * pull ready output, sending SPS/PPS when the output format appears and every frame after that.
 * requestKeyFrame and adjustBitrate change the running codec through parameter bundles, and
 * requestKeyFrame can also set the flag that drain checks before a key frame.
 */
package com.tencent.wx.gamelive.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.pusher.RtmpPusher;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input Surface (TextureRender draws the game into it); encoded data
 * goes to the RtmpPusher.
 */
public class VideoEncoder {
    public static final String MIME_TYPE = "video/avc";
    /**
     * Key-frame spacing in seconds, the unit KEY_I_FRAME_INTERVAL takes.
     */
    public static final int KEY_FRAME_INTERVAL = 2;

    public final MediaCodec mCodec;
    public final Surface mInputSurface;
    public final RtmpPusher mPusher;
    public final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Codec config taken from the output format and kept so it can be sent again; null until drain
     * sees the format change.
     */
    public ByteBuffer mSps;
    public ByteBuffer mPps;
    /**
     * Set by requestKeyFrame and cleared by drain once SPS/PPS have gone out before a key frame.
     * It is volatile, so a set from another thread is seen by the thread running drain.
     */
    public volatile boolean mResendSpsPps = false;

    public VideoEncoder(int width, int height, int frameRate, int bitRate, RtmpPusher pusher) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, KEY_FRAME_INTERVAL);
        mPusher = pusher;
        mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created after configure and before start.
        mInputSurface = mCodec.createInputSurface();
        mCodec.start();
    }

    /**
     * Sends everything the encoder has ready: SPS/PPS when the output format is known, then frames.
     */
    public void drain() {
        while (true) {
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = mCodec.getOutputFormat();
                mSps = format.getByteBuffer("csd-0");
                mPps = format.getByteBuffer("csd-1");
                mPusher.sendSpsPps(mSps, mPps);
            } else if (index >= 0) {
                boolean keyFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                // Codec-config buffers are skipped because SPS/PPS already went out from the
                // format change. Empty buffers have nothing to send.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mBufferInfo.size > 0) {
                    // After a reconnect the server needs SPS/PPS again before the next key frame.
                    if (keyFrame && mResendSpsPps && mSps != null) {
                        mPusher.sendSpsPps(mSps, mPps);
                        mResendSpsPps = false;
                    }
                    ByteBuffer data = mCodec.getOutputBuffer(index);
                    // Narrow the buffer to this frame's bytes: offset 0 and size 4000 give
                    // position 0 and limit 4000.
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    // The timestamp is sent in milliseconds, so 2,500,000 µs becomes 2500.
                    mPusher.sendH264VideoData(data, mBufferInfo.size, mBufferInfo.presentationTimeUs / 1000, keyFrame);
                }
                // Every dequeued buffer, whether sent or skipped, goes back to the codec so it can
                // be reused.
                mCodec.releaseOutputBuffer(index, false);
            } else {
                // No output is ready yet, or some other negative info code came back, so the drain
                // ends.
                return;
            }
        }
    }

    /**
     * Asks for a key frame now; resendSpsPps also sends SPS/PPS in front of it (after a reconnect).
     */
    public void requestKeyFrame(boolean resendSpsPps) {
        Log.i("JalneVelLive", "requestKeyFrame resendSpsPps:" + resendSpsPps);
        // The OR keeps a resend that is already pending even if this call passes false.
        mResendSpsPps = mResendSpsPps || resendSpsPps;
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        mCodec.setParameters(params);
    }

    /**
     * bitrate in kbps, as the ilink core reports it.
     */
    public void adjustBitrate(int bitrate) {
        Log.i("JalneVelLive", "adjustBitrate:" + bitrate);
        Bundle params = new Bundle();
        // Converts kbps to bits per second, so 1500 becomes 1,500,000. Any value above 2,147,483
        // overflows int.
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate * 1000);
        mCodec.setParameters(params);
    }

    public void release() {
        mCodec.stop();
        mCodec.release();
        if (mInputSurface != null) {
            mInputSurface.release();
        }
    }
}
