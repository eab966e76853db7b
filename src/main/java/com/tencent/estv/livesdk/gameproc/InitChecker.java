/*
 * Decides whether an init is for a different user than the last one and, if so, quits the running
 * live process and delays the init so that it binds a fresh one. isChangeUser produces the flag
 * that mayQuitLiveProcess takes, so it is computed first.
 */
package com.tencent.estv.livesdk.gameproc;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.estv.livesdk.pluginproc.bean.InitParamBean;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;

/**
 * Checks made by ESTPluginManager.init before the live process is (re)started.
 */
public class InitChecker {

    private static final String TAG = "livesdk_InitChecker";

    /**
     * Time the live process gets to end after a quit before it is bound again.
     */
    private static final long QUIT_WAIT_TIME = 500L;

    /**
     * True when an earlier init was made for another user (openId or gameUid differ). A first
     * init, or parameters that cannot be parsed, count as no change.
     */
    public static boolean isChangeUser(String initParam, InitParamBean oldParam) {
        if (oldParam == null) return false;
        try {
            InitParamBean newParam = GsonUtils.fromJson(initParam, InitParamBean.class);
            if (newParam == null) return false;
            // TextUtils.equals treats two nulls as equal, so an openId missing on both sides is no
            // change; example: old openId "a" and gameUid "1" against new "a" and "2" returns
            // true.
            return !TextUtils.equals(newParam.openId, oldParam.openId)
                    || !TextUtils.equals(newParam.gameUid, oldParam.gameUid);
        } catch (Exception e) {
            L.e(TAG, "isChangeUser error : " + e.getMessage());
        }
        return false;
    }

    /**
     * On a user change the running live process still holds the old user's state: it is quit
     * first (the call may fail as the process ends) and the init runs once it had time to end.
     * Otherwise the init runs right away.
     */
    public static void mayQuitLiveProcess(Context context, boolean isChangeUser, Runnable initRunnable) {
        if (isChangeUser) {
            L.d(TAG, "user changed, quit live process first");
            ESTPluginStarter.getInstance().quitLiveSdk("");
            // The delayed init always runs on the main thread 500 ms later, while the other branch
            // runs it synchronously on the calling thread.
            Delayer.doDelay(QUIT_WAIT_TIME, initRunnable);
        } else {
            initRunnable.run();
        }
    }
}
