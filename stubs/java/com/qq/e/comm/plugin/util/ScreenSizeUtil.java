/*
 * Stand-in for the ad SDK's screen size holder (ad services are not rebuilt): nothing here lays
 * views out by it, so the size is not kept.
 */
package com.qq.e.comm.plugin.util;

public class ScreenSizeUtil {
    public static void initScreenSize(int w, int h) {
    }
}
