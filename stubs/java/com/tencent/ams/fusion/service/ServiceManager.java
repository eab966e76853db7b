/*
 * Stand-in for the splash service manager (ad services are not rebuilt): holds the app context it
 * was started with.
 */
package com.tencent.ams.fusion.service;

import android.content.Context;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();
    private volatile Context appContext;

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }
}
