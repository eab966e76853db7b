/*
 * Stand-in for the ad SDK's manager (ad services are not rebuilt): holds the app context the SDK was
 * started with and the settings manager.
 */
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.managers.setting.SM;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private final SM sm = new SM();
    private volatile Context appContext;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /** The SDK's start call from the app. */
    public void initWith(Context context, String appId) {
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    public SM getSM() {
        return sm;
    }
}
