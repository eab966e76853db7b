/*
 * Watches wired-headset plug broadcasts and Bluetooth headset connection broadcasts, and reports
 * each one to a single listener as a headset type constant. getHeadsetState instead polls the
 * current devices on demand and keeps no cached state. The caller creates the observer with a
 * listener and a context, then calls registerHeadsetPlugReceiver and later
 * unregisterHeadsetPlugReceiver.
 */
package com.tencent.wx.gamelive.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.tencent.mars.ilink.xlog.Log;

import jalnevel.core.DeviceInfo;

public class HeadsetPlugObserver extends BroadcastReceiver {
    public static final String TAG = "JalneVelLive";

    /**
     * These values are bit flags in getHeadsetState, where 3 means both kinds. onReceive only ever
     * reports 0, 1 or 2.
     */
    public static final int HEADSET_TYPE_NONE = 0;
    public static final int HEADSET_TYPE_WIRED = 1;
    public static final int HEADSET_TYPE_WIRELESS = 2;

    /**
     * With a null context, register and unregister do nothing.
     */
    public Context mContext = null;
    public HeadsetPlugListener mHeadsetPlugListener = null;

    /**
     * Registers this object as the receiver. The extra adapter state action is added for two
     * device models, but onReceive has no branch for it.
     */
    public void registerHeadsetPlugReceiver() {
        if (mContext != null) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_HEADSET_PLUG);
                filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                if ("EVA-AL00".equals(DeviceInfo.model) || "Nexus 6P".equals(DeviceInfo.model)) {
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                }
                mContext.registerReceiver(this, filter);
            } catch (Exception e) {
                Log.i(TAG, "Registe headset failed!!! The exception is " + e.toString());
            }
        }
    }

    public interface HeadsetPlugListener {
        public void onHeadsetPlug(int headsetType);
    }

    public HeadsetPlugObserver(HeadsetPlugListener listener, Context ctx) {
        mHeadsetPlugListener = listener;
        mContext = ctx;
    }

    /**
     * 当前是否连接了耳机
     */
    public int getHeadsetState() {
        // Each call queries the AudioManager and the default Bluetooth adapter again. It needs a
        // non-null mContext, because it does not check for one. For example, a wired headset plus
        // a connected A2DP device gives 1 | 2 = 3.
        int headsetState = HEADSET_TYPE_NONE;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isWiredHeadsetOn()) {
            headsetState |= HEADSET_TYPE_WIRED;
            Log.i(TAG, "Wired Headset is On");
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            int headset = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            if (headset == BluetoothProfile.STATE_CONNECTED || a2dp == BluetoothProfile.STATE_CONNECTED) {
                headsetState |= HEADSET_TYPE_WIRELESS;
                Log.i(TAG, "Bluetooth Headset is On");
            }
        }
        return headsetState;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Without a listener, every broadcast is dropped.
        if (mHeadsetPlugListener == null) {
            return;
        }
        String action = intent.getAction();
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            Log.i(TAG, action);
            // A missing extra defaults to 0, the disconnected state, and is reported as NONE.
            // Connecting and disconnecting states trigger no callback.
            int bluetoothState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, 0);
            if (bluetoothState == BluetoothA2dp.STATE_CONNECTED) {
                mHeadsetPlugListener.onHeadsetPlug(HEADSET_TYPE_WIRELESS);
            } else if (bluetoothState == BluetoothA2dp.STATE_DISCONNECTED) {
                mHeadsetPlugListener.onHeadsetPlug(HEADSET_TYPE_NONE);
            }
            return;
        }
        if (Intent.ACTION_HEADSET_PLUG.equals(action) && intent.hasExtra("state")) {
            // hasExtra has already ensured the extra exists. Only 1 and 0 produce callbacks; other
            // values are ignored.
            int headSetState = intent.getIntExtra("state", 0);
            if (headSetState == 1) {
                mHeadsetPlugListener.onHeadsetPlug(HEADSET_TYPE_WIRED);
            } else if (headSetState == 0) {
                mHeadsetPlugListener.onHeadsetPlug(HEADSET_TYPE_NONE);
            }
        }
    }

    /**
     * A failure, such as unregistering when never registered, is caught and only logged.
     */
    public void unregisterHeadsetPlugReceiver() {
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(this);
            } catch (Exception e) {
                Log.e(TAG, "Registe headset failed!!! The exception is " + e.toString());
            }
        }
    }
}
