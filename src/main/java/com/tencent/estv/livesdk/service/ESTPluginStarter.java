/*
 * Keeps a single host-side link to the plugin controller service and forwards calls to it over a
 * binder. init stores the context and params. It then either resends the params over a live binder
 * or binds PluginService (same process) or PluginProcessService (separate process). On connection
 * the params are sent and the host callback stub is registered, so the plugin side can call back.
 * Each forwarder checks mPluginController for null and catches exceptions, returning a default
 * instead. After a disconnect, reInit rebinds, limited by a retry count, a 10-second window and
 * the flags set by killProc and quitLiveSdk.
 */
package com.tencent.estv.livesdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.gameproc.ESTGameFunUtils;
import com.tencent.estv.livesdk.gameproc.ESTPluginManager;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.SPUtils;
import com.tencent.estv.livesdk.utils.StringUtils;

import org.json.JSONObject;

public class ESTPluginStarter {

    private static final String TAG = "livesdk_ESTPluginStart";

    /**
     * Upper bound on automatic rebinds; reInit compares mReInitCount against it, and only init
     * resets the count to zero.
     */
    private static final int MAX_RE_INIT_COUNT = 5;

    /**
     * 10,000 ms; if a disconnect arrives sooner than this after the last rebind, reInit sets
     * mQuitTag and stops rebinding.
     */
    private static final int RE_INIT_DURATION = 1000 * 10;

    protected ServiceConnection mServiceConnection;

    private Context mContext;

    /**
     * Kept so reInit can resend the same init string after a disconnect; reInit skips rebinding
     * when it is empty.
     */
    public String mParams;

    protected IPluginController mPluginController;

    private boolean mSameProcess;

    /**
     * Written by killProc before it kills a process; reInit returns at once when false. init does
     * not reset it.
     */
    private boolean mShouldReInit = true;

    /**
     * Set by quitLiveSdk or by a too-quick reconnect, and cleared only by init; while it is set,
     * reInit does not bind.
     */
    private boolean mQuitTag;

    private int mReInitCount;

    /**
     * elapsedRealtime of the last rebind, updated only in reInit; it starts at 0, so the first
     * disconnect is measured against time since device boot.
     */
    private long mInitTimeStamp;

    /**
     * True only when a controller proxy exists and the process behind its binder is still alive.
     */
    private boolean checkBinderAlive() {
        return mPluginController != null && mPluginController.asBinder().isBinderAlive();
    }

    /**
     * Builds a fresh ServiceConnection on each call and replaces mServiceConnection with it;
     * BIND_AUTO_CREATE makes the system create the service if it is not running.
     */
    private void connectService(String params) {
        L.d(TAG, "connectService");
        Intent intent = null;
        if (mSameProcess) {
            L.d(TAG, "startService PluginService");
            intent = new Intent(mContext, PluginService.class);
        } else {
            L.d(TAG, "startService PluginProcessService");
            intent = new Intent(mContext, PluginProcessService.class);

        }
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                L.d(TAG, "onServiceConnected");
                // Params are sent before the callback is registered; initParams catches its own
                // exceptions, so a failed init still lets setHostCallback run.
                mPluginController = IPluginController.Stub.asInterface(service);
                try {
                    initParams(params);
                    if (mPluginController != null) {
                        mPluginController.setHostCallback(mHostCallbackStub);
                    }
                } catch (Exception e) {
                    L.e(TAG, "onServiceConnected error : " + e.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                L.d(TAG, "onServiceDisconnected");
                try {
                    // Clearing the controller first makes every forwarder return its default until
                    // a new connection arrives; the old connection is unbound and dropped so
                    // reInit can bind a new one.
                    mPluginController = null;
                    if (mServiceConnection != null) {
                        mContext.unbindService(mServiceConnection);
                        mServiceConnection = null;
                    }
                    reInit();
                } catch (Exception e) {
                    L.e(TAG, "onServiceDisconnected error : " + e.getMessage());
                }

            }
        };
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, when getInstance first
     * touches Holder.
     */
    private static class Holder {
        private static final ESTPluginStarter INSTANCE = new ESTPluginStarter();
    }

    public static ESTPluginStarter getInstance() {
        return ESTPluginStarter.Holder.INSTANCE;
    }

    private void initParams(String params) {
        if (mPluginController != null) {
            try {
                mPluginController.init(params);
            } catch (Exception e) {
                L.e(TAG, "initParams error : " + e.getMessage());
            }
        }
    }

    public String available(String info) {
        if (mPluginController != null) {
            try {
                return mPluginController.available(info);
            } catch (Exception e) {
                L.e(TAG, "available error : " + e.getMessage());
            }
        }
        // Fallback answer when no controller is connected or the remote call throws.
        JsonObject data = new JsonObject();
        data.addProperty("type", "3");
        return data.toString();
    }

    public boolean available2() {
        if (mPluginController != null) {
            try {
                return mPluginController.available2();
            } catch (Exception e) {
                L.e(TAG, "available2 error : " + e.getMessage());
            }
        }
        return false;
    }

    public boolean closeFloatPlayer(String data) {
        if (mPluginController != null) {
            try {
                return mPluginController.closeFloatPlayer(data);
            } catch (Exception e) {
                L.e(TAG, "closeFloatPlayer error : " + e.getMessage());
            }
        }
        return false;
    }

    public void firePlugin(String productId, int source) {
        if (mPluginController != null) {
            try {
                mPluginController.firePlugin(productId, source);
            } catch (Exception e) {
                L.e(TAG, "firePlugin error : " + e.getMessage());
            }
        }
    }

    public void getAnchorBusList(String data) {
        if (mPluginController != null) {
            try {
                mPluginController.getAnchorBusList(data);
            } catch (Exception e) {
                L.e(TAG, "getAnchorBusList error : " + e.getMessage());
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    public boolean getSwitch(String data) {
        if (mPluginController != null) {
            try {
                return mPluginController.getSwitch(data);
            } catch (Exception e) {
                L.e(TAG, "getSwitch error : " + e.getMessage());
            }
        }
        return false;
    }

    public boolean hideFloatPlayer(String data) {
        if (mPluginController != null) {
            try {
                return mPluginController.hideFloatPlayer(data);
            } catch (Exception e) {
                L.e(TAG, "hideFloatPlayer error : " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Resets the quit flag and retry counter on every call; if the existing binder is alive the
     * params are resent without a new bind, otherwise connectService binds again.
     */
    public void init(Context context, String params, boolean useSameProcess) {
        mContext = context;
        mParams = params;
        mQuitTag = false;
        mSameProcess = useSameProcess;
        mReInitCount = 0;
        if (checkBinderAlive()) {
            initParams(params);
        } else {
            connectService(params);
        }
    }


    /**
     * The flag must be written before the kill, because the resulting onServiceDisconnected calls
     * reInit, which reads it; a null processId throws NullPointerException when unboxed.
     */
    public void killProc(boolean shouldReInit, Integer processId) {
        if (shouldReInit) {
            mShouldReInit = true;
        } else {
            mShouldReInit = false;
        }
        android.os.Process.killProcess(processId);
    }

    public boolean notifyFloatPlayer(String data) {
        if (mPluginController != null) {
            try {
                return mPluginController.notifyFloatPlayer(data);
            } catch (Exception e) {
                L.e(TAG, "notifyFloatPlayer error : " + e.getMessage());
            }
        }
        return false;
    }

    public void openAnchorRoom(String data) {
        if (mPluginController != null) {
            try {
                mPluginController.openAnchorRoom(data);
            } catch (Exception e) {
                L.e(TAG, "openAnchorRoom error : " + e.getMessage());
            }
        }
    }

    public boolean openCommunity(String data) {
        if (mPluginController != null) {
            try {
                return mPluginController.openCommunity(data);
            } catch (Exception e) {
                L.e(TAG, "openCommunity error : " + e.getMessage());
            }
        }
        return false;
    }

    public boolean openPopWindow() {
        if (mPluginController != null) {
            try {
                return mPluginController.openPopWindow();
            } catch (Exception e) {
                L.e(TAG, "openPopWindow error : " + e.getMessage());
            }
        }
        return false;
    }


    public boolean quitLiveSdk(String data) {
        if (mPluginController != null) {
            try {
                // Set before the remote call, so it stays set even if quitLive throws, and a later
                // disconnect does not trigger a rebind.
                mQuitTag = true;
                return mPluginController.quitLive(data);
            } catch (Exception e) {
                L.e(TAG, "quitLiveSdk error : " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Also called from onServiceDisconnected. Checks run in order: kill flag, retry limit, then
     * the time window. Example: a rebind at elapsedRealtime 100,000 ms and a disconnect at 105,000
     * ms gives 5,000 < 10,000, so mQuitTag is set and no bind happens. A disconnect at 115,000 ms
     * instead rebinds and raises the count, until the count reaches 5.
     */
    public void reInit() {
        L.d(TAG, "Process ReInit : " + mShouldReInit);
        if (!mShouldReInit) {
            L.d(TAG, "shouldReInit is false");
            return;
        }
        if (mReInitCount >= MAX_RE_INIT_COUNT) {
            L.d(TAG, "Process ReInit To achieve Max");
            return;
        }
        if (SystemClock.elapsedRealtime() - mInitTimeStamp < RE_INIT_DURATION) {
            L.d(TAG, "Process never reInit again");
            mQuitTag = true;
        }
        if (!mQuitTag) {
            // The count and timestamp change only when a bind is actually attempted.
            if (mContext != null && StringUtils.isNotEmpty(mParams)) {
                mReInitCount ++;
                mInitTimeStamp = SystemClock.elapsedRealtime();
                L.d(TAG, "Process ReInit start， count = " + mReInitCount);
                connectService(mParams);
            }
        }
    }

    /**
     * Only JSON whose "type" is "99" is stored; its "data" string goes to shared preferences under
     * DEBUG_CONFIG_IN_GAME. Unparsable input is logged and ignored.
     */
    public void saveSPFile(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String type = jsonObject.optString("type");
            if (TextUtils.equals(type, "99")) {
                L.d(TAG, "saveSPFile : " + data);
                String inGame = jsonObject.optString("data");
                SPUtils.SPSaveString(mContext, SPUtils.DEBUG_CONFIG_IN_GAME, inGame);
            }
        } catch (Exception e) {
            L.e(TAG, "saveSPFile error : " + e.getMessage());
        }
    }

    public boolean showFloatPlayer(String data) {
        if (mPluginController != null) {
            try {
                return mPluginController.showFloatPlayer(data);
            } catch (Exception e) {
                L.e(TAG, "showFloatPlayer error : " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Passed to the plugin side through setHostCallback; its methods run plugin requests through
     * ESTPluginManager and ESTGameFunUtils.
     */
    private final IHostCallback mHostCallbackStub = new IHostCallback.Stub() {
        @Override
        public void callGameEngine(String message, String callId) throws RemoteException {
            L.d(TAG, String.format("callGameEngine: info = %s, callbackUUID = %s", message, callId));
            try {
                // The outcome is reported back with callId: code 0 and "success" after
                // callGameFacade returns, or -1 and "fail" if it throws. With no controller, no
                // answer is sent. A RemoteException from the failure report propagates to the
                // caller.
                ESTPluginManager.callGameFacade(message);
                if (mPluginController != null) {
                    mPluginController.invokeCallback(callId, 0, "success");
                }
            } catch (Exception e) {
                L.e(TAG, "callGameEngine error:" + e.getMessage());
                if (mPluginController != null) {
                    mPluginController.invokeCallback(callId, -1, "fail");
                }
            }
        }

        // The IPCMessage's method, param and bytes are passed through unchanged.
        @Override
        public void callGameProcess(IPCMessage info, String callId) throws RemoteException {
            L.d(TAG, String.format("callGameProcess: method = %s ,info = %s, callbackUUID = %s", info.method, info.param, callId));
            // The controller is passed so the utility can answer callId itself. It may be null.
            ESTGameFunUtils.callOnGameProcess(info.method, info.param, info.bytes, callId, mPluginController);
        }
    };

    /**
     * The remote boolean result is not passed back; only RemoteException is caught here, whereas
     * the other forwarders catch every Exception.
     */
    public void updateStartParams(Context context, String gsonObjStr) {
        if (mPluginController != null) {
            try {
                mPluginController.updateStartParams(gsonObjStr);
            } catch (RemoteException e) {
                L.e(TAG, "updateStartParams error : " + e.getMessage());
            }
        }
    }
}
