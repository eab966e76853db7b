/*
 * Forwards plugin calls to the host over a binder interface and matches the asynchronous replies
 * to their PluginCallback by a random UUID. Each call stores its callback in mCallbackMap under
 * that UUID and, except for MidasPay calls, schedules a main-thread message that fails it with -2
 * after 5 seconds. Whichever of callback or the timeout removes the entry first delivers the only
 * result.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.service.IPCMessage;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.common.whitelist.PluginCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ESTGameCallback implements Handler.Callback{

    private final static String TAG = "ESTGameCallback";
    private final static int HANDLE_WHAT_CHECK_CALLBACK = 100;
    private final IHostCallback mCallback;
    /**
     * Entries leave only through callback or the timeout message, so a callback stored without a
     * timeout stays until the host answers.
     */
    private final Map<String, PluginCallback> mCallbackMap;
    private final Handler mHandler;

    public ESTGameCallback(IHostCallback callback) {
        mCallback = callback;
        mCallbackMap = new HashMap<>();
        // Bound to the main looper, so timeout checks run on the main thread whichever thread made
        // the call.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public void callGameEngine(String data, PluginCallback callback) {
        L.d(TAG, String.format("onCallGameEngine, params = %s", data));
        // When the host binder is null or dead the call is dropped, and the callback is neither
        // stored nor invoked.
        if (mCallback != null && mCallback.asBinder().isBinderAlive()) {
            try {
                String uuid = UUID.randomUUID().toString();
                // Stored before the remote call, so a reply that arrives before callGameEngine
                // returns still finds it.
                saveCallback(uuid, callback, true);
                mCallback.callGameEngine(data, uuid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void callGameProcess(String methodName, String data, byte[] buffs,  PluginCallback callback) {
        L.d(TAG, String.format("onCallGameProcess, params = %s", data));
        if (mCallback != null && mCallback.asBinder().isBinderAlive()) {
            String uuid = UUID.randomUUID().toString();
            try {
                // MidasPay calls get no 5-second timeout and wait for the host's answer.
                saveCallback(uuid, callback, !methodName.equals("MidasPay"));
                mCallback.callGameProcess(new IPCMessage(methodName, data, buffs), uuid);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed remote call completes the stored callback at once with -1, which also
                // cancels its timeout.
                callback(uuid, -1, "fail");
            }
        }
    }

    private void saveCallback(String uuid, PluginCallback callback, boolean checkTimeout) {
        L.d(TAG, String.format("saveCallback, uuid = %s", uuid));
        // A null callback is neither stored nor timed, and a later reply for its UUID finds no
        // entry.
        if (callback == null) {
            return;
        }
        mCallbackMap.put(uuid, callback);
        if (checkTimeout) {
            Message message = Message.obtain();
            message.what = HANDLE_WHAT_CHECK_CALLBACK;
            // intern() makes obj the canonical string for this UUID; removeMessages matches obj by
            // identity, so it can find the message from any equal UUID string.
            message.obj = uuid.intern();
            mHandler.sendMessageDelayed(message, 5000);
            L.d(TAG, String.format("sendMessageDelayed, uuid = %s", uuid));
        }
    }

    public void callback(String uuid, int errCode, String data) {
        L.d(TAG, String.format("callback, uuid = %s, status = %d, result = %s", uuid, errCode,data));
        // remove gives at-most-once delivery: a reply after the timeout, or a duplicate reply,
        // finds no entry and is dropped.
        PluginCallback callback = mCallbackMap.remove(uuid);
        if(callback != null){
            callback.onResult(errCode, data);
            mHandler.removeMessages(HANDLE_WHAT_CHECK_CALLBACK, uuid.intern());
            L.d(TAG, String.format("removeMessages, uuid = %s", uuid));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_WHAT_CHECK_CALLBACK:
                String uuid = (String) msg.obj;
                PluginCallback callback = mCallbackMap.remove(uuid);
                if(callback != null){
                    // -2 marks a timeout, distinct from the -1 used for a failed remote call.
                    callback.onResult(-2, "time out");
                }
                L.d(TAG, String.format("timeout, uuid = %s", uuid));
                break;
        }
        return true;
    }
}
