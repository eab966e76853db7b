/*
 * Stand-in for the flip-card widget's helper (ad services are not rebuilt): no card is shown here,
 * so the screen size is not kept.
 */
package com.tencent.ams.music.widget.flipcard;

public class FlipCardUtil {
    public static void initScreenSize(int width, int height) {
    }
}
