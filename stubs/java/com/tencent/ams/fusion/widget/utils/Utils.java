/*
 * Stand-in for the splash widgets' helper (ad services are not rebuilt): the size widgets are laid
 * out for.
 */
package com.tencent.ams.fusion.widget.utils;

public class Utils {
    private static volatile int screenWidth;
    private static volatile int screenHeight;

    public static void initScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
}
