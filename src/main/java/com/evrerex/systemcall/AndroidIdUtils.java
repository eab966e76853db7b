/*
 * Answers the android_id setting through a cache chain: the static androidId field first, then the
 * provider-backed store, then the system settings. The settings answer is written back to the
 * store so later calls skip that lookup. Any other key yields an empty string.
 */
package com.evrerex.systemcall;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class AndroidIdUtils {
    public static String androidId = "";
    public static String getSettingString(ContentResolver cr, String key) {
        Log.w("PrivacyUtils", "hook getString " + key + PrivacyUtils.isEnabled() + Log.getStackTraceString(new Throwable()));
        if(!PrivacyUtils.isEnabled()) {
            return "";
        }
        if (TextUtils.equals(key, "android_id")) {

            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
            androidId = PrivacyContentProvider.queryStoredValue(PrivacyUtils.getAppContext(), "android_id", null);

            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
            Log.d("PrivacyUtils", "hook getString == " + key);
            androidId = Settings.System.getString(cr, key);

            // A null from settings reaches the provider's update as a null value, which removes
            // the key instead of storing it.
            PrivacyContentProvider.writeStoredValue(PrivacyUtils.getAppContext(), "android_id", androidId);
            return androidId;
        }
        return "";
    }
}
