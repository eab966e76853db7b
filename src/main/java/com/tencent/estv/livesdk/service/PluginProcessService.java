/*
 * Bound service whose binder is an IPluginController stub that hands each call to the
 * ESTPluginExecutor singleton, mostly together with the application context. ESTPluginStarter
 * binds it when a separate process is requested, sends the init params, then registers its
 * IHostCallback. Replies to host callbacks come back through invokeCallback. The lifecycle
 * overrides only call super, and a start request returns START_NOT_STICKY.
 */
package com.tencent.estv.livesdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.pluginproc.ESTPluginExecutor;
import com.tencent.estv.livesdk.pluginproc.InitData;

public class PluginProcessService extends Service {
    private static final String TAG = "livesdk_PluginProcServ";

    public PluginProcessService() {

    }

    /**
     * Every bind returns the same stub instance held by this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mStub;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * START_NOT_STICKY means the system does not recreate the service after its process is killed
     * unless new start intents are pending; ESTPluginStarter binds rather than starts it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Calls from another process arrive on binder threads, so executor methods may run
     * concurrently and off the main thread.
     */
    private final IPluginController.Stub mStub = new IPluginController.Stub() {
        @Override
        public String available(String info) {
            return ESTPluginExecutor.Holder.INSTANCE.available(getApplicationContext(),info);
        }

        @Override
        public boolean available2() {
            return ESTPluginExecutor.Holder.INSTANCE.available2(getApplicationContext());
        }

        @Override
        public boolean closeFloatPlayer(String info) throws RemoteException {
            return ESTPluginExecutor.Holder.INSTANCE.closeFloatPlayer(getApplicationContext(),info);
        }

        @Override
        public void firePlugin(String info, int source) throws RemoteException {
            ESTPluginExecutor.Holder.INSTANCE.firePlugin(getApplicationContext(),info,source);
        }

        @Override
        public void getAnchorBusList(String info) throws RemoteException {
            ESTPluginExecutor.Holder.INSTANCE.getAnchorBusList(getApplicationContext(),info);
        }

        // Unlike most methods, getSwitch, invokeCallback, quitLive, setHostCallback and
        // updateStartParams pass no context to the executor.
        @Override
        public boolean getSwitch(String info) throws RemoteException {
            return ESTPluginExecutor.Holder.INSTANCE.getSwitch(info);
        }

        @Override
        public boolean hideFloatPlayer(String info) throws RemoteException {
            return ESTPluginExecutor.Holder.INSTANCE.hideFloatPlayer(getApplicationContext(),info);
        }

        // InitData gets the params before the executor's init runs; ESTPluginStarter calls this on
        // every connection and on init over a live binder.
        @Override
        public void init(String params) {
            InitData.getInstance().setParams(getApplicationContext(), params);
            ESTPluginExecutor.Holder.INSTANCE.init(getApplicationContext(), params);
        }

        // This is how the host answers callGameEngine: callId names the pending request, code is 0
        // or -1 from ESTPluginStarter, and data is its message.
        @Override
        public void invokeCallback(String callId, int code, String data) {
            ESTPluginExecutor.Holder.INSTANCE.invokeCallback(callId, code, data);
        }

        @Override
        public boolean notifyFloatPlayer(String info) throws RemoteException {
            return ESTPluginExecutor.Holder.INSTANCE.notifyFloatPlayer(getApplicationContext(),info);
        }

        @Override
        public void openAnchorRoom(String info) throws RemoteException {
            ESTPluginExecutor.Holder.INSTANCE.openAnchorRoom(getApplicationContext(),info);
        }

        @Override
        public boolean openCommunity(String info) {
            return ESTPluginExecutor.Holder.INSTANCE.openCommunity(getApplicationContext(),info);
        }

        @Override
        public boolean openPopWindow() throws RemoteException {
            return ESTPluginExecutor.Holder.INSTANCE.openPopWindow(getApplicationContext());
        }

        @Override
        public boolean quitLive(String params) {
            return ESTPluginExecutor.Holder.INSTANCE.quitLive(params);
        }

        // ESTPluginStarter registers its callback right after init on each connection, so the
        // executor can call back into the host.
        @Override
        public void setHostCallback(IHostCallback callback) {
            ESTPluginExecutor.Holder.INSTANCE.setHostCallback(callback);
        }

        @Override
        public boolean showFloatPlayer(String info) throws RemoteException {
            return ESTPluginExecutor.Holder.INSTANCE.showFloatPlayer(getApplicationContext(),info);
        }

        @Override
        public boolean updateStartParams(String gsonObjStr) {
            return ESTPluginExecutor.Holder.INSTANCE.updateStartParams(gsonObjStr);
        }
    };
}
