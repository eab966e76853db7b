/*
 * Stand-in for the splash widgets' helper (ad services are not rebuilt): no widget here is laid out
 * by the screen size, so it is not kept.
 */
package com.tencent.ams.fusion.widget.utils;

public class Utils {
    public static void initScreenSize(int width, int height) {
    }
}
