/*
 * Device model and brand strings, each set once when the class loads.
 */
package jalnevel.core;

import android.os.Build;

import com.evrerex.systemcall.PrivacyUtils;

public class DeviceInfo {
    public static String model = PrivacyUtils.getModel();
    public static String brand = Build.BRAND;
}
