/*
 * Static checks on Build.CPU_ABI.
 */
package com.tencent.est.cpu;

import android.os.Build;

/**
 * CPU architecture of the device, from its primary ABI.
 */
public class CPUFrameworkHelper {

    public static boolean isArm64Cpu() {
        return "arm64-v8a".equals(Build.CPU_ABI);
    }

    public static boolean isArmCpu() {
        // Prefix match: true for "armeabi" and "armeabi-v7a", false for "arm64-v8a".
        return Build.CPU_ABI.startsWith("armeabi");
    }
}
