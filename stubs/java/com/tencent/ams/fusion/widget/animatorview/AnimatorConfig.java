/*
 * Stand-in for the splash widgets' animator config (ad services are not rebuilt): no animation runs
 * here, so the renderer choice is not kept.
 */
package com.tencent.ams.fusion.widget.animatorview;

public class AnimatorConfig {
    public static void setRunOnOldRenderer(boolean old) {
    }
}
