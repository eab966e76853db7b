/*
 * Routes device audio for voice capture and drives a native recorder at 16 kHz mono. startAudio
 * takes a snapshot of the AudioManager's mode, speaker state and SCO state, probes wired and
 * Bluetooth headsets, and then picks the speakerphone, Bluetooth SCO or no change. A broadcast
 * receiver then re-routes audio on later plug and Bluetooth events. stopAudio unregisters the
 * receiver and restores the snapshot. Most state is static, so every instance shares one
 * AudioManager, context and set of flags, and the last constructor call wins. Audio focus changes
 * pause or resume the native recorder only while the app is in the foreground.
 */
package com.tencent.wx.gamelive.audio;

import android.app.ActivityManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.tencent.mars.ilink.xlog.Log;

import jalnevel.core.DeviceInfo;

public class AudioCollector implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Sample rate in Hz and channel count, both passed to the native startRecording.
     */
    public static final int SampleRate = 16000;
    public static int ChannelCount = 1;
    public static final String TAG = "AudioCollector";
    /**
     * These statics are overwritten by each constructor call and read by the receiver, so they are
     * shared by all instances.
     */
    public static AudioManager mAudioManager = null;
    public static Context mContext = null;
    public static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * isSpeakerOn and isBluetoothScoOn are snapshots taken in startAudio. stopAudio restores SCO
     * from its snapshot, and the receiver uses the SCO snapshot to decide whether it may toggle
     * SCO itself.
     */
    public static boolean isSpeakerOn = false;
    public static boolean isBluetoothScoOn = false;
    /**
     * The two connection flags are written both by the receiver and by
     * getAudioDeviceConnectionState.
     */
    public static boolean mIsHeadsetConnected = false;
    public static boolean mIsBluetoothConnected = false;
    /**
     * The audio mode seen at startAudio, restored by stopAudio. If startAudio has not run, it
     * stays 0.
     */
    public static int mCurMode = 0;
    /**
     * Bit flags: Both (3) = Wired | Wireless. A check of ">= kHeadsetState_Wireless" means the
     * wireless bit is set, so the state is 2 or 3.
     */
    public static final int kHeadsetState_Wired = 0x0001;
    public static final int kHeadsetState_Wireless = 0x0002;
    public static final int kHeadsetState_Both = 0x0003;
    /**
     * Set only by requestAudioFocus on API 26 and above, and handed to abandonAudioFocusRequest
     * when focus is released.
     */
    public static AudioFocusRequest focusRequest;

    public BroadcastReceiver mHeadSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // A broadcast with a null action throws here, and the outer catch swallows the
                // exception.
                if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                    // EXTRA_STATE defaults to 0, which is the disconnected state, so a broadcast
                    // without the extra takes the disconnect branch.
                    int bluetoothState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, 0);
                    if (bluetoothState == BluetoothA2dp.STATE_CONNECTED) {
                        Log.i(TAG, "bluetooth connect ,cur state is " + bluetoothState);
                        // Returns before touching any flag, so mIsBluetoothConnected keeps its
                        // previous value when SCO is unavailable outside a call.
                        if (!mAudioManager.isBluetoothScoAvailableOffCall()) {
                            Log.w(TAG, "bluetooth connect, isBluetoothScoAvailableOffCall is " + mAudioManager.isBluetoothScoAvailableOffCall());
                            return;
                        }
                        mIsBluetoothConnected = true;
                        mAudioManager.setSpeakerphoneOn(false);
                        // SCO is started only if it was off at the startAudio snapshot. A link
                        // that was already on is left alone.
                        if (!isBluetoothScoOn) {
                            mAudioManager.setBluetoothScoOn(true);
                            mAudioManager.startBluetoothSco();
                        }
                        Log.i(TAG, "setMode  MODE_NORMAL");
                        mAudioManager.setMode(AudioManager.MODE_NORMAL);

                    } else if (bluetoothState == BluetoothA2dp.STATE_DISCONNECTED) {
                        Log.i(TAG, "bluetooth disconnect,cur state is " + bluetoothState + "  mIsHeadsetConnected:" + mIsHeadsetConnected);
                        mIsBluetoothConnected = false;
                        // While a wired headset is still marked connected, a Bluetooth disconnect
                        // changes nothing except the flag.
                        if (!mIsHeadsetConnected) {
                            // This call also rewrites both connection flags from the live device
                            // state. The speakerphone is enabled only when it returns 0, meaning
                            // neither a wired nor a Bluetooth headset is reported.
                            int audioDeviceConnectionState = getAudioDeviceConnectionState();
                            if (audioDeviceConnectionState == 0) {
                                mAudioManager.setSpeakerphoneOn(true);
                            }
                            // Mirrors the connect branch: SCO is stopped only if it was off at the
                            // snapshot, which returns it to that state.
                            if (!isBluetoothScoOn) {
                                mAudioManager.setBluetoothScoOn(false);
                                mAudioManager.stopBluetoothSco();
                            }
                            Log.i(TAG, "setMode  MODE_IN_COMMUNICATION");
                            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        }
                    } else if (bluetoothState == BluetoothA2dp.STATE_CONNECTING) {
                        Log.i(TAG, "bluetoothHeadset connecting...");
                    }
                } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) && intent.hasExtra("state")) {
                    // Defaults to -1. The state 1 means plugged and 0 means unplugged. Any other
                    // nonzero value, including the default, falls into the outer branch and is
                    // ignored.
                    int headSetState = intent.getIntExtra("state", -1);
                    if (headSetState != 0) {
                        if (headSetState == 1) {
                            Log.i(TAG, "headset connect ,cur state is " + headSetState);
                            mIsHeadsetConnected = true;
                            mAudioManager.setMode(AudioManager.MODE_NORMAL);
                            mAudioManager.setSpeakerphoneOn(false);
                        }
                    } else {
                        Log.i(TAG, "headset disconnect ,cur state is " + headSetState + "  mIsBluetoothConnected: " + mIsBluetoothConnected);
                        mIsHeadsetConnected = false;
                        // With Bluetooth still connected, unplugging a wired headset leaves the
                        // routing unchanged.
                        if (!mIsBluetoothConnected) {
                            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            int deviceState = getAudioDeviceConnectionState();
                            if (deviceState == 0) {
                                mAudioManager.setSpeakerphoneOn(true);
                            }
                        }
                    }
                    Log.i(TAG, "BroadcastReceiver ACTION_HEADSET_PLUG onReceive");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private native int startRecording(int channelCount, int sampleRate);

    private native void stopRecording();

    private native int resumeRecording();

    private native int pauseRecording();

    public AudioCollector(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns false only on API 22 and above, when the process importance is foreground or
     * visible. Older API levels and any failure of getMyMemoryState both count as background.
     */
    public static boolean isBackground() {
        Log.i(TAG, "is background call.\n");
        if (Build.VERSION.SDK_INT > 21) {
            try {
                ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(appProcessInfo);

                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    Log.i(TAG, "is not background .\n");
                    return false;
                }
            } catch (Exception ex) {
                Log.e(TAG, "getMyMemoryState fail.\n");
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Does nothing if no context has been set. A registration failure is only logged, and headset
     * events are then not tracked.
     */
    private void registerHeadsetPlugReceiver() {
        if (mContext != null) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_HEADSET_PLUG);
                filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                // Adapter on/off broadcasts are added only for these two device models.
                if ("EVA-AL00".equals(DeviceInfo.model) || "Nexus 6P".equals(DeviceInfo.model)) {
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                }
                mContext.registerReceiver(mHeadSetReceiver, filter);
            } catch (Exception e) {
                Log.i(TAG, "Registe headset failed!!! The exception is " + e.toString());
            }
        }
    }

    /**
     * Failures, such as unregistering a receiver that was never registered, are caught and logged.
     */
    private void unregisterHeadsetPlugReceiver() {
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mHeadSetReceiver);
            } catch (Exception e) {
                Log.e(TAG, "Registe headset failed!!! The exception is " + e.toString());
            }
        }
    }

    /**
     * Returns a bitmask: 1 for a wired headset, 2 for a Bluetooth headset or A2DP device, 3 for
     * both. It has side effects: both static connection flags are updated. When the adapter is
     * missing or disabled, mIsBluetoothConnected is not touched and keeps its older value, which
     * then still feeds the result.
     */
    public int getAudioDeviceConnectionState() {
        int state = 0;

        if (mAudioManager.isWiredHeadsetOn()) {
            mIsHeadsetConnected = true;
        } else {
            mIsHeadsetConnected = false;
        }
        // The default adapter is looked up once and cached in the static field for later calls.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            if (headset == BluetoothProfile.STATE_CONNECTED || a2dp == BluetoothProfile.STATE_CONNECTED) {
                mIsBluetoothConnected = true;
            } else {
                mIsBluetoothConnected = false;
            }
            Log.i(TAG, "getHeadsetDeviceStatus " + "  a2dp:" + a2dp + " headset:" + headset + " mIsHeadsetConnected:" + mIsHeadsetConnected
                    + " mIsBluetoothConnected:" + mIsBluetoothConnected);
        }
        if (mIsHeadsetConnected) {
            state |= kHeadsetState_Wired;
        }
        if (mIsBluetoothConnected) {
            state |= kHeadsetState_Wireless;
        }
        return state;
    }

    public void pauseAudio() {
        pauseRecording();
    }

    public void resumeAudio() {
        resumeRecording();
    }

    /**
     * The flag argument is only logged.
     */
    public void startAudio(int flag) {
        Log.i(TAG, "startAudio flag:" + flag);
        if (mAudioManager == null) {
            return;
        }
        // These snapshots must be taken before any routing call below changes the AudioManager,
        // because stopAudio restores them.
        mCurMode = mAudioManager.getMode();
        isSpeakerOn = mAudioManager.isSpeakerphoneOn();
        isBluetoothScoOn = mAudioManager.isBluetoothScoOn();

        // Clears both flags first so that a stale Bluetooth flag cannot survive when the adapter
        // is off.
        mIsBluetoothConnected = false;
        mIsHeadsetConnected = false;
        int headsetState = getAudioDeviceConnectionState();
        Log.i(TAG, "AudioDeviceConnectionState:" + headsetState);
        // 0 (nothing connected) selects the speakerphone and communication mode. 2 or 3 starts
        // SCO, so a wired headset plus Bluetooth also goes to SCO. 1 (wired only) leaves the
        // routing as it is.
        if (headsetState == 0) {
            long startTime = System.currentTimeMillis();
            Log.e(TAG, "====setMode MODE_IN_COMMUNICATION cost : " + (System.currentTimeMillis() - startTime) + " ms");
            if (!isSpeakerOn) {
                mAudioManager.setSpeakerphoneOn(true);
            }
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else if (headsetState >= kHeadsetState_Wireless) {
            if (!isBluetoothScoOn) {
                mAudioManager.setBluetoothScoOn(true);
            }
            mAudioManager.startBluetoothSco();
        }
        // The receiver is registered after the initial routing, so later events adjust a route
        // that already exists.
        registerHeadsetPlugReceiver();
        // The native return value is ignored.
        startRecording(ChannelCount, SampleRate);
        Log.i(TAG, "start audio record successful");
    }

    /**
     * Does nothing if the constructor never obtained an AudioManager. The receiver is unregistered
     * first, so headset broadcasts cannot re-route audio while the snapshot is being restored.
     */
    public void stopAudio() {
        if (mAudioManager == null) {
            return;
        }
        unregisterHeadsetPlugReceiver();
        long startTime = System.currentTimeMillis();
        // Only when Bluetooth is currently reported does it stop SCO and set the SCO flag back to
        // its snapshot value.
        if (getAudioDeviceConnectionState() >= kHeadsetState_Wireless) {
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(isBluetoothScoOn);
        }
        mAudioManager.setMode(mCurMode);

        Log.e(TAG, "====setMode STREAM_MUSIC cost : " + (System.currentTimeMillis() - startTime) + " ms");
        stopRecording();
        Log.i(TAG, "stop audio record successful");
        // The speakerphone ends up on exactly when no headset is reported now, whatever the
        // isSpeakerOn snapshot was.
        mAudioManager.setSpeakerphoneOn(getAudioDeviceConnectionState() == 0);
    }

    /**
     * On API 26 and above this needs the request stored by requestAudioFocus. Below that level the
     * listener itself is the key.
     */
    public void releaseAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mAudioManager.abandonAudioFocusRequest(focusRequest);
        } else {
            mAudioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Requests permanent focus and ignores the result. On API 26 and above the request accepts
     * delayed gain and is kept in focusRequest for a later release.
     */
    public void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(audioAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(this)
                            .build();
            mAudioManager.requestAudioFocus(focusRequest);
        } else {
            mAudioManager.requestAudioFocus(this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.i(TAG, "onAudioFocusChange: " + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // resume recording
            if (!isBackground()) {
                resumeAudio();
            }
        } else if (!isBackground()) {
            pauseAudio();
        }

    }
}
