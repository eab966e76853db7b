/*
 * Returns device identifiers (IMEI, MAC address, model, plus a device-id method) through a
 * three-level lookup. A static field is checked first, then the provider store under a fixed key,
 * then the platform API, whose result is written back to the store. Each method logs its caller's
 * stack trace and first checks isEnabled, which as written returns true. Until setAppContext is
 * called, no store lookup happens and the methods return their fallback value.
 */
package com.evrerex.systemcall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class PrivacyUtils {

    /**
     * Every store read and write needs this context, and it stays null until setAppContext is
     * called.
     */
    private static Context appContext;
    private static String imei = "";
    private static String macAddress = "";
    private static String model = "";

    public static String getDeviceId(TelephonyManager telephonyManager) {
        Log.d("PrivacyUtils", "hook getDeviceId pid = " + isEnabled() + Log.getStackTraceString(new Throwable()));
        if (!isEnabled()) {
            return "";
        }
        return "";

    }

    public static String getImei(TelephonyManager telephonyManager) {
        Log.d("PrivacyUtils", "hook getImei pid = " + isEnabled() + Log.getStackTraceString(new Throwable()));
        if(!isEnabled()) {
            return "";
        } else if(!TextUtils.isEmpty(imei)) {
            return imei;
        } else if(telephonyManager == null) {
            return imei;
        } else if(appContext == null) {
            return "";
        } else {
            String storedImei = PrivacyContentProvider.queryStoredValue(appContext, "imei", null);
            if (!TextUtils.isEmpty(storedImei)) {
                imei = storedImei;
                return imei;
            }
            // TelephonyManager.getImei exists only from API 26 (O), so older releases get an empty
            // string and nothing is cached.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return "";
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return "";
            } else {
                try {
                    imei = telephonyManager.getImei();
                } catch (SecurityException e) {
                    // Refused without the phone-state permission (privileged from Android 10):
                    // nothing is cached, so a later call asks again.
                    e.printStackTrace();
                    return "";
                }
                Log.d("PrivacyUtils", "hook getImei1 ==");
                // A null IMEI is sent as a null value, which makes the provider remove the key
                // rather than store it.
                PrivacyContentProvider.writeStoredValue(appContext, "imei", imei);

                return imei;
            }
        }
    }


    @SuppressLint({"MissingPermission"})
    public static String getMacAddress(WifiInfo wifiInfo) {
        Log.d("PrivacyUtils", "hook getMacAddress pid = " + isEnabled()+ Log.getStackTraceString(new Throwable()));
        if(!isEnabled()) {
            return "02:00:00:00:00:00";
        } else if(!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        } else if(appContext == null) {
            return "02:00:00:00:00:00";
        } else {
            // The lookup may leave macAddress null; the isEmpty checks treat null as empty, so the
            // next call repeats the lookup.
            macAddress = PrivacyContentProvider.queryStoredValue(appContext, "macAddress", null);
            if(!TextUtils.isEmpty(macAddress)) {
                return macAddress;
            } else {
                try {
                    macAddress = wifiInfo != null ? wifiInfo.getMacAddress() : null;
                    Log.d("PrivacyUtils", "hook getMacAddress ==");
                    PrivacyContentProvider.writeStoredValue(appContext, "macAddress", macAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Falls back to the fixed placeholder string when neither the store nor wifiInfo
                // produced an address.
                return !TextUtils.isEmpty(macAddress) ? macAddress : "02:00:00:00:00:00";
            }
        }
    }

    public static String getModel() {

        Log.d("PrivacyUtils", "hook getModel pid = " + isEnabled() + Log.getStackTraceString(new Throwable()));
        if(!isEnabled()) {
            return "";
        }
        else if(!model.isEmpty()) {
            return model;
        } else if(appContext == null) {
            return "";
        } else  {
            // model may become null here, but the else branch below replaces it with Build.MODEL,
            // so the model.isEmpty() check above never sees null.
            model = PrivacyContentProvider.queryStoredValue(appContext, "model", null);
            if(!TextUtils.isEmpty(model)) {
                return model;
            } else {
                Log.d("PrivacyUtils", "hook getModel ==");
                model = Build.MODEL;
                PrivacyContentProvider.writeStoredValue(appContext, "model", model);
                return model;
            }
        }
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isEnabled() {
        return true;
    }
}
