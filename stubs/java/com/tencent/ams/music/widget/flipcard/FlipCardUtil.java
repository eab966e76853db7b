/*
 * Stand-in for the flip-card widget's helper (ad services are not rebuilt): the size the card is laid
 * out for.
 */
package com.tencent.ams.music.widget.flipcard;

public class FlipCardUtil {
    private static volatile int screenWidth;
    private static volatile int screenHeight;

    public static void initScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
}
