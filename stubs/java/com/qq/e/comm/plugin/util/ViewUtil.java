/*
 * Stand-in for the ad SDK's view helper (ad services are not rebuilt).
 */
package com.qq.e.comm.plugin.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
