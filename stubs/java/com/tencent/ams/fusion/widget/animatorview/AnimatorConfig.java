/*
 * Stand-in for the splash widgets' animator config (ad services are not rebuilt): which renderer
 * animations run on.
 */
package com.tencent.ams.fusion.widget.animatorview;

public class AnimatorConfig {
    private static volatile boolean runOnOldRenderer;

    public static void setRunOnOldRenderer(boolean old) {
        runOnOldRenderer = old;
    }
}
