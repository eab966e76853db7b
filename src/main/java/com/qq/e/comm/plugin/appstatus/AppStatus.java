/*
 * Checks which packages in a comma-separated list are installed on the device, and caches the
 * result as JSON in shared preferences along with the check time in seconds. refreshWhiteList
 * passes the list held by the settings manager to updateAppStatus. updateAppStatus scans at most
 * once per process, guarded by the initialized flag and lock. It also skips the scan while the
 * stored update time is still within the configured interval. Installation is tested through the
 * package manager, or, on Android 11 and later without QUERY_ALL_PACKAGES, by whether a launch
 * intent resolves to an activity; getCachedStatus reads the cached JSON back.
 */
package com.qq.e.comm.plugin.appstatus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.util.AppLaunchHelper;
import com.qq.e.comm.plugin.util.JsonUtil;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.comm.util.SharedPreferencedUtil;
import com.qq.e.comm.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStatus {
    /**
     * Set by the first updateAppStatus call with a non-empty config and never reset, so later
     * calls in the same process return before scanning; it is set even when that first call then
     * stops at the interval check.
     */
    private static boolean initialized = false;
    private static final Object lock = new Object();

    public static void refreshWhiteList() {
        GDTLogger.d("AppStatus update auto get list from control server");
        // A null or empty list here makes updateAppStatus clear the cache instead of scanning.
        String whiteList = GDTADManager.getInstance().getSM().getString("app_status_white_list");
        updateAppStatus(whiteList);
    }

    // 仅检查启动 Intent 能否被解析，并不真正启动应用
    public static boolean launchApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            GDTLogger.e("launch error");
            return false;
        }
        GDTLogger.i(String.format("launch %s", packageName));
        Intent intent = AppLaunchHelper.getLaunchIntent(context, packageName);
        if (intent == null) {
            GDTLogger.e("launch error， intent is null");
            return false;
        }
        // The package counts as launchable only if resolveIntent finds a default activity for the
        // intent; isAppInstalled relies on this result on Android 11+ when it lacks package
        // visibility.
        ResolveInfo resolveInfo = resolveIntent(context, intent);

        if (resolveInfo == null) {
            GDTLogger.e("launch error， resolveInfo is null");
            return false;
        }

        return true;
    }

    /**
     * Writes an empty string rather than removing the key, so getCachedStatus then sees it as
     * empty and returns an empty object.
     */
    private static void clearCache() {
        GDTLogger.d("AppStatus clear cache");
        SharedPreferencedUtil.putString("appStatusWhiteList", "");
    }

    /**
     * Interval in seconds, default 1800 (30 minutes); a configured zero or negative value falls
     * back to 1800, so the throttle cannot be switched off.
     */
    private static long getUpdateInterval() {
        long tmpUpdateInterval = GDTADManager.getInstance().getSM().getLong("app_status_update_interval", 30 * 60);
        if (tmpUpdateInterval <= 0) {
            tmpUpdateInterval = 30 * 60;
        }
        return tmpUpdateInterval;
    }

    /**
     * A missing or negative stored time is treated as 0, which makes the elapsed time the whole
     * epoch in seconds and lets the first scan run.
     */
    private static long getLastUpdateTime() {
        long tmpLastUpdateTime = SharedPreferencedUtil.getLong("appStatusUpdateTime", 0L);
        if (tmpLastUpdateTime < 0) {
            tmpLastUpdateTime = 0;
        }
        return tmpLastUpdateTime;
    }

    public static void updateAppStatus(String config) {
        long start = System.currentTimeMillis();
        // The empty-config clear happens before the once-only check, so it takes effect even after
        // an earlier scan in this process.
        if (TextUtils.isEmpty(config)) {
            GDTLogger.d("AppStatus config is empty");
            clearCache();
            return;
        }

        // The flag is claimed under the lock, so only one caller, the first with a non-empty
        // config, gets past this point.
        synchronized (lock) {
            if (initialized) {
                GDTLogger.d("AppStatus appStatus is already init");
                return;
            } else {
                initialized = true;
            }
        }

        long interval = getUpdateInterval();
        long lastUpdateTime = getLastUpdateTime();
        long currentTime = System.currentTimeMillis() / 1000L;
        // Both values are in seconds. Example: interval 1800, last update 1000, now 2500 gives
        // 1500 <= 1800, so nothing is scanned, and because the flag is already set this process
        // will not try again.
        if (currentTime - lastUpdateTime <= interval) {
            GDTLogger.d("AppStatus update interval is not ready. interval: " + interval +
                    " lastUpdateTime: " + lastUpdateTime + " currentTime: " + currentTime);
            return;
        }

        String[] packageNames;
        try {
            // Entries are not trimmed, and a duplicate is checked and added again. Example: "a,,b"
            // with a installed gives installed ["a"] and uninstalled ["b"], while "," splits into
            // no entries at all.
            packageNames = config.split(",");
            JSONArray installed = JsonUtil.newJsonArray();
            JSONArray uninstall = JsonUtil.newJsonArray();

            for (String packageName : packageNames) {
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                boolean isAppInstalled = isAppInstalled(GDTADManager.getInstance().getAppContext(), packageName);
                GDTLogger.d("AppStatus packageName: " + packageName + " isInstalled: " + isAppInstalled);
                if (isAppInstalled) {
                    installed.put(packageName);
                } else {
                    uninstall.put(packageName);
                }
            }
            GDTLogger.d("AppStatus cost time: " + (System.currentTimeMillis() - start));
            // When the list has no usable entries, the cache is cleared and the update time is
            // left unchanged, so a later process can scan immediately.
            if (installed.length() == 0 && uninstall.length() == 0) {
                GDTLogger.d("AppStatus result list is empty");
                clearCache();
                return;
            }

            JSONObject result = new JSONObject();
            result.putOpt("installed", installed);
            result.putOpt("uninstalled", uninstall);
            GDTLogger.d("AppStatus result: " + result.toString());
            GDTLogger.d("AppStatus update time: " + System.currentTimeMillis() / 1000);
            // The update time is written only after a completed scan, and it is the value the
            // interval check compares against.
            SharedPreferencedUtil.putString("appStatusWhiteList", result.toString());
            SharedPreferencedUtil.putLong("appStatusUpdateTime", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            GDTLogger.e("AppStatus update parse config: " + config + " failed.", e);
        }
    }

    public static JSONObject getCachedStatus() {
        // Never returns null: when nothing is cached, the cache holds an empty string, or the
        // stored text fails to parse, an empty object comes back.
        String appStatusTemp = SharedPreferencedUtil.getString("appStatusWhiteList", null);
        JSONObject result = new JSONObject();
        if (!TextUtils.isEmpty(appStatusTemp)) {
            try {
                result = new JSONObject(appStatusTemp);
            } catch (JSONException e) {
                GDTLogger.e("AppStatus get parse json : " + appStatusTemp + " failed.", e);
            }
        }

        return result;
    }

    public static boolean isAppInstalled(Context ctx, String packageName) {
        if (StringUtil.isEmpty(packageName) || ctx == null) {
            return false;
        }
        PackageInfo info = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !hasQueryAllPackagesPermission(ctx)) {
            // 无 QUERY_ALL_PACKAGES 权限时，以能否解析启动 Intent 判断是否安装
            return launchApp(ctx, packageName);
        }

        try {
            GDTLogger.d("isAPKInstalled start pkgName =" + packageName);

            // Any failure, including the not-found exception for an absent package, is caught and
            // reported as not installed.
            info = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
        } catch (Throwable e) {
            GDTLogger.d("isAPKInstalled exception =" + e.getMessage());
            e.printStackTrace();
        }
        return info != null;
    }

    public static ResolveInfo resolveIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return null;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            // MATCH_DEFAULT_ONLY limits matches to activities that accept CATEGORY_DEFAULT; null
            // comes back when none matches.
            return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }

        return null;
    }

    private static boolean hasQueryAllPackagesPermission(Context context) {
        try {
            // Outside an IPC call this checks the app's own grant; any exception is treated as not
            // granted.
            int result = context.checkCallingOrSelfPermission(Manifest.permission.QUERY_ALL_PACKAGES);
            if (result == PackageManager.PERMISSION_GRANTED) {
                // 权限已被授予
                return true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return false;
    }
}
