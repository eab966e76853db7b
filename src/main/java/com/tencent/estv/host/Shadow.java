/*
 * Static entry points that build request bundles and hand them to the shared PluginManagerWrap.
 * Method calls share one bundle layout from methodBundle and differ only in how the result comes
 * back. Activity starts pass the plugin zip path, activity class, extras and the multi-process
 * flag recorded by an earlier enter.
 */
package com.tencent.estv.host;

import android.content.Context;
import android.os.Bundle;

import com.tencent.estv.shadow.dynamic.host.EnterCallback;

import java.io.File;

/**
 * Calls into the plugin through the plugin manager: methods of plugin classes (in the background,
 * or at once with a result) and plugin activities.
 */
public class Shadow {

    /**
     * Part key sent in every bundle, so all calls address the same plugin part.
     */
    private static final String PART_KEY = "shadow-app";

    /**
     * Builds the bundle for both method-call paths; params is passed through as a string.
     */
    private static Bundle methodBundle(String className, String method, String params) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PLUGIN_PART_KEY", PART_KEY);
        bundle.putString("KEY_CLASSNAME", className);
        bundle.putString("KEY_METHOD", method);
        bundle.putString("KEY_PARAMS", params);
        return bundle;
    }

    public static void callMethod(Context context, String className, String method, String params, EnterCallback callback) {
        // The result, if any, arrives through callback; nothing is returned here.
        PluginManagerWrap.getInstance(context).enter(context, 1003L, methodBundle(className, method, params), callback);
    }

    public static String callMethodWithResult(Context context, String className, String method, String params, EnterCallback callback) {
        // Unlike callMethod, the manager's string result is returned to the caller directly.
        return PluginManagerWrap.getInstance(context).callMethodWithResult(context, methodBundle(className, method, params), callback);
    }

    public static void startActivity(Context context, File pluginZipFile, String className, Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putString("PLUGIN_ZIP_PATH", pluginZipFile.getAbsolutePath());
        bundle.putString("KEY_PLUGIN_PART_KEY", PART_KEY);
        bundle.putString("KEY_ACTIVITY_CLASSNAME", className);
        bundle.putBundle("KEY_EXTRAS", extras);
        PluginManagerWrap wrap = PluginManagerWrap.getInstance(context);
        // Uses the flag recorded by an earlier enter with id 1000; it is false if that has not
        // happened yet.
        bundle.putBoolean("KEY_MULTI_PROCESS", wrap.mMultiProcess);
        // No callback is passed, so the start reports nothing back.
        wrap.enter(context, 1002L, bundle, null);
    }
}
