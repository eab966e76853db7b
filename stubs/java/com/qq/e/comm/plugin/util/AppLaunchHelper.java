/*
 * Stand-in for the ad SDK's app launch helper (ad services are not rebuilt): the package's launch
 * intent from the package manager.
 */
package com.qq.e.comm.plugin.util;

import android.content.Context;
import android.content.Intent;

public class AppLaunchHelper {
    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
