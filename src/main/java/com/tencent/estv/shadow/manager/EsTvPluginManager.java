/*
 * Routes host requests, chosen by a numeric fromId, to preload a plugin, start an activity inside
 * it, or call a method in it, with every argument read from a Bundle. Preload, start and call
 * requests run one at a time, in submission order, on a single worker thread. Preload and start
 * share a cached InstalledPlugin, and outcomes go back through EnterCallback. The plugin service
 * name depends on the part key and the multi-process flag. onCallMethodWithResult runs directly on
 * the caller's thread.
 */
package com.tencent.estv.shadow.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.estv.shadow.core.manager.installplugin.InstalledPlugin;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EsTvPluginManager extends FastPluginManager {

    /**
     * With one worker thread, queued tasks never overlap, so mInstalledPlugin is read and written
     * by that single thread in queue order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Every preload overwrites this, while a start request installs only when it is still null.
     */
    private InstalledPlugin mInstalledPlugin;
    private Context mCurrentContext;

    public EsTvPluginManager(Context context) {
        super(context);
        this.mCurrentContext = context;
    }

    /**
     * 加载apk并跳转
     *
     * @param context  context
     * @param bundle   传入自定义参数
     * @param callback 回调
     */
    private void onStartActivity(Context context, Bundle bundle, final EnterCallback callback) {
        final String pluginZipPath = bundle.getString("PLUGIN_ZIP_PATH");
        final String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
        final String className = bundle.getString("KEY_ACTIVITY_CLASSNAME");
        // getBoolean yields false for an absent key, so a missing flag means in-process loading.
        final Boolean multiProcess = bundle.getBoolean("KEY_MULTI_PROCESS");
        // Checked on the caller's thread, so a missing class name throws from enter instead of
        // failing later on the worker.
        Objects.requireNonNull(className, "className == null");
        final Bundle extras = bundle.getBundle("KEY_EXTRAS");

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Once anything is cached, later start requests reuse that plugin and ignore
                    // their own PLUGIN_ZIP_PATH.
                    if (mInstalledPlugin == null) {
                        mInstalledPlugin = installPlugin(pluginZipPath, null, true);
                    }

                    Intent pluginIntent = new Intent();
                    // The activity class is addressed under the package name of the context that
                    // was passed in.
                    pluginIntent.setClassName(context.getPackageName(), className);
                    if (extras != null) {
                        // replaceExtras discards any existing extras and uses only the supplied
                        // bundle's.
                        pluginIntent.replaceExtras(extras);
                    }

                    // 完成启动
                    startPluginActivity(mInstalledPlugin, partKey, pluginIntent, multiProcess);
                    if (callback != null) {
                        callback.onEnterComplete();
                    }
                } catch (Exception e) {
                    // Any exception from install or launch is printed and, if a callback exists,
                    // reported with the "onStartActivity error:" prefix.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onEnterError("onStartActivity error:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 预加载apk进程
     *
     * @param context  context
     * @param bundle   传入自定义参数
     * @param callback 回调
     */
    private void onPreload(Context context, Bundle bundle, final EnterCallback callback) {
        final String pluginZipPath = bundle.getString("PLUGIN_ZIP_PATH");
        final String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
        final Boolean multiProcess = bundle.getBoolean("KEY_MULTI_PROCESS");
        // Unlike the other flags, this one defaults to true when the key is absent.
        final boolean shouldDeleteOat = bundle.getBoolean("KEY_DELETE_OAT", true);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set on the worker thread right before the install, so it applies to that
                    // install even when later preloads are queued; an absent key counts as true.
                    setShouldDeleteOat(shouldDeleteOat);
                    // The plugin is installed again on every preload, even when one is already
                    // cached.
                    mInstalledPlugin = installPlugin(pluginZipPath, null, true);
                    preloadPlugin(mInstalledPlugin, partKey, multiProcess);

                    if (callback != null) {
                        callback.onEnterComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onEnterError("preload error:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 远程动态调用apk内接口
     *
     * @param context  context
     * @param bundle   传入自定义参数
     * @param callback 回调
     */
    private void onCallMethod(Context context, Bundle bundle, final EnterCallback callback) {
        final String className = bundle.getString("KEY_CLASSNAME");
        final String method = bundle.getString("KEY_METHOD");
        final String params = bundle.getString("KEY_PARAMS");
        final String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Error handling and callback reporting are left entirely to callMethod.
                callMethod(partKey, className, method, params, callback);
            }
        });
    }

    @Override
    public void enter(Context context, long fromId, Bundle bundle, EnterCallback callback) {
        // 1000 means preload, 1002 means start activity and 1003 means call method. Any other
        // value, for example 1001, throws IllegalArgumentException on the caller's thread.
        if (fromId == 1000L) {
            onPreload(context, bundle, callback);
        } else if (fromId == 1002L) {
            onStartActivity(context, bundle, callback);
        } else if (fromId == 1003L) {
            onCallMethod(context, bundle, callback);
        } else {
            throw new IllegalArgumentException("不认识的fromId==" + fromId);
        }
    }

    @Override
    protected String getName() {
        return "estv-dynamic-manager";
    }

    @Override
    protected String getPluginProcessServiceName(String partKey, Boolean multiProcess) {
        // Only the "shadow-app" part is accepted, and a null part key also fails this check.
        if (!"shadow-app".equals(partKey)) {
            throw new IllegalArgumentException("unexpected plugin load request: " + partKey);
        }

        // Unboxing would fail on null, but both callers in this class pass a value that came from
        // getBoolean.
        if (multiProcess) {
            return "com.tencent.estv.host.PluginProcessPPS";//PPS = PluginProcessService
        } else {
            return "com.tencent.estv.host.PluginInProcessPPS";
        }
    }

    /**
     * This call is not queued on the executor, so it does not wait for pending preload or start
     * tasks before calling into the plugin.
     */
    public String onCallMethodWithResult(Context context, Bundle bundle, final EnterCallback callback) {
        final String className = bundle.getString("KEY_CLASSNAME");
        final String method = bundle.getString("KEY_METHOD");
        final String params = bundle.getString("KEY_PARAMS");
        String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
        return callMethodWithResult(partKey, className, method, params, callback);
    }
}
