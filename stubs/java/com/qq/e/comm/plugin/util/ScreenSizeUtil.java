/*
 * Stand-in for the ad SDK's screen size holder (ad services are not rebuilt): the size views are
 * laid out for.
 */
package com.qq.e.comm.plugin.util;

public class ScreenSizeUtil {
    private static volatile int width;
    private static volatile int height;

    public static void initScreenSize(int w, int h) {
        width = w;
        height = h;
    }
}
