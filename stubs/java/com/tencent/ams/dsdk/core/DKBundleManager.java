/*
 * Stand-in for the dynamic engine's JS bundle manager (engine not rebuilt): no downloaded bundles
 * exist here, so a module has no version (null).
 */
package com.tencent.ams.dsdk.core;

public class DKBundleManager {
    public static String getModuleVersion(String moduleId) {
        return null;
    }
}
