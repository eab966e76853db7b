/*
 * Static fallback accessors with no state. Each call returns the same constant, so they can be
 * read from any thread and in any order.
 */
package com.tencent.ams.fusion.dynamic;

/**
 * Fallbacks for the creation parameters of a dynamic splash view, used where the order leaves a
 * value empty. No local template is configured, so all are empty.
 */
public class SplashAdDynamicConfig {

    public static String getTid() {
        return "";
    }

    public static String getAdInfo() {
        return "";
    }

    public static String getLocalFilePath() {
        return "";
    }

    public static String getLocalAssetPath() {
        return "";
    }
}
