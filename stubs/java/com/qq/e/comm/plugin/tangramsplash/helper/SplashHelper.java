/*
 * Stand-in for the ad SDK's splash helper (ad services are not rebuilt): a screen whose short side
 * is at least 3/4 of its long side counts as an unfolded fold screen; the render timeout is the
 * "dynamicRenderTimeout" setting (ms, default 3000).
 */
package com.qq.e.comm.plugin.tangramsplash.helper;

import android.content.Context;
import android.util.DisplayMetrics;

import com.qq.e.comm.plugin.config.SdkConfig;

public class SplashHelper {
    public static boolean isFoldScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels) * 4 >= Math.max(dm.widthPixels, dm.heightPixels) * 3;
    }

    public static long getDynamicRenderTimeout(String posId) {
        return SdkConfig.getInt("dynamicRenderTimeout_" + posId, SdkConfig.getInt("dynamicRenderTimeout", 3000));
    }
}
