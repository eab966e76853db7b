/*
 * Stand-in for the plugin framework's plugin manager (the framework is outside code). Installing
 * checks that the plugin zip holds a config.json; loading a part marks it loaded; the plugin's
 * classes live on the host's class loader, and their static methods (Context, String params) are
 * called by reflection, only once the part is loaded. Plugin activities are started as ordinary
 * activities.
 */
package com.tencent.estv.shadow.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.estv.shadow.core.common.Logger;
import com.tencent.estv.shadow.core.common.LoggerFactory;
import com.tencent.estv.shadow.core.manager.installplugin.InstalledPlugin;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipFile;

public abstract class FastPluginManager {

    protected final Context mHostContext;

    private final Set<String> mLoadedParts = ConcurrentHashMap.newKeySet();

    private boolean mShouldDeleteOat;

    public FastPluginManager(Context context) {
        mHostContext = context;
    }

    protected abstract String getName();

    protected abstract String getPluginProcessServiceName(String partKey, Boolean multiProcess);

    public abstract void enter(Context context, long fromId, Bundle bundle, EnterCallback callback);

    public void setShouldDeleteOat(boolean shouldDeleteOat) {
        mShouldDeleteOat = shouldDeleteOat;
    }

    /**
     * Nothing is unpacked here and the hash and odex arguments are ignored, while the real manager
     * extracts the zip and installs the plugin files its config.json lists.
     */
    public InstalledPlugin installPlugin(String zipPath, String hash, boolean odex) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) {
            if (zip.getEntry("config.json") == null) {
                throw new IOException("config.json not in plugin " + zipPath);
            }
            log(getName() + " installed " + zipPath + " (delete oat: " + mShouldDeleteOat + ")");
            return new InstalledPlugin();
        }
    }

    public void preloadPlugin(InstalledPlugin plugin, String partKey, Boolean multiProcess) {
        log("load " + partKey + " in " + getPluginProcessServiceName(partKey, multiProcess));
        mLoadedParts.add(partKey);
    }

    public void startPluginActivity(InstalledPlugin plugin, String partKey, Intent intent, Boolean multiProcess) {
        preloadPlugin(plugin, partKey, multiProcess);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mHostContext.startActivity(intent);
    }

    public void callMethod(String partKey, String className, String method, String params, EnterCallback callback) {
        try {
            invoke(partKey, className, method, params);
            if (callback != null) callback.onEnterComplete();
        } catch (Exception e) {
            if (callback != null) callback.onEnterError(e.toString());
        }
    }

    public String callMethodWithResult(String partKey, String className, String method, String params, EnterCallback callback) {
        try {
            Object result = invoke(partKey, className, method, params);
            return result == null ? null : result.toString();
        } catch (Exception e) {
            if (callback != null) callback.onEnterError(e.toString());
            return null;
        }
    }

    private Object invoke(String partKey, String className, String method, String params) throws Exception {
        if (!mLoadedParts.contains(partKey)) {
            throw new IllegalStateException("plugin part not loaded: " + partKey);
        }
        try {
            return Class.forName(className).getMethod(method, Context.class, String.class).invoke(null, mHostContext, params);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private static void log(String msg) {
        Logger logger = LoggerFactory.getLogger("FastPluginManager");
        if (logger != null) logger.info(msg);
    }
}
