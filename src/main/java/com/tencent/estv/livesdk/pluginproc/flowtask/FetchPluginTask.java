/*
 * Flow step that fills InitData.pluginVersion and pluginZipFile before the flow continues. When
 * both the Debug and isPluginLocalUpdate local switches are on, it first tries to copy the plugin
 * zip from a content provider into the cache directory and use that. Otherwise, or if that copy
 * fails, PluginFileFetcher runs. A failed fetch still lets the flow advance if
 * FilePath.FILE_PLUGIN already exists, so an older plugin is used; only with no local plugin at
 * all does the dispatcher get an error.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.tencent.estv.host.flowTaskLib.FlowRecord;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.download.FileFetcher;
import com.tencent.estv.livesdk.pluginproc.download.PluginFileFetcher;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.L;

import java.io.File;
import java.io.InputStream;

public class FetchPluginTask extends FlowTask<InitData> implements FlowRecord {

    private static final String TAG = "livesdk_FetchPluginTask";

    private final Context mContext;

    public FetchPluginTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        L.d(TAG, "FetchPluginTask start...");
        // Both switches must be on; otherwise the code skips straight to the normal fetch.
        if (data.localSwitch.Debug && data.localSwitch.isPluginLocalUpdate) {
            L.d(TAG, "localSwitch.isPluginLocalUpdate: true");
            Uri uri = Uri.parse("content://com.tencent.estvdemo.fileprovider/plugin/estv-plugin.zip");
            InputStream ins = null;

            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // On Android 11 and above, without all-files access it opens the system
                    // settings screen and returns. In that case neither next nor error is called
                    // from this run.
                    if (!Environment.isExternalStorageManager()) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        return;
                    }
                }

                // A missing provider or file throws here; the catch only logs, and execution
                // continues to the normal fetch below.
                ins = mContext.getContentResolver().openInputStream(uri);
                File file = new File(mContext.getCacheDir(), "estv-plugin-local.zip");
                FileUtils.writeFileFromIS(file, ins, false);
                // If the copy left no file, execution also falls through to the normal fetch.
                if (file.exists()) {
                    data.pluginVersion = ESTUtil.getPluginVersion(file);
                    data.pluginZipFile = file;
                    L.d(TAG, "local plugin file exists, pluginVersion = " + data.pluginVersion);
                    dispatcher.next();
                    return;
                }
            } catch (Exception e) {
                L.e(TAG, "加载本地插件失败:" + e.getMessage());
            } finally {
                // Runs on every path, including the early return after dispatcher.next and the
                // settings-screen return, when ins is still null.
                FileUtils.closeIO(ins);
            }
        }
        FileFetcher downloader = new PluginFileFetcher();
        downloader.setCallback(new FileFetcher.Callback() {
            @Override
            public void onSuccess(File outFile, long verCode) {
                L.d(TAG, "PluginFile download success, version = " + verCode);
                // verCode is the config version after a download, or the version read from the
                // existing local file otherwise.
                data.pluginVersion = verCode;
                data.pluginZipFile = outFile;
                dispatcher.next();
            }

            @Override
            public void onFail(String error) {
                L.d(TAG, "PluginFile download fail, error = " + error);
                // Example: a download whose hash mismatches leaves FILE_PLUGIN with its earlier
                // content, so that file and its own version are used here.
                File localPlugin = FilePath.FILE_PLUGIN;
                if (localPlugin.exists()) {
                    L.d(TAG, "PluginFile download fail, use local: " + localPlugin.getPath());
                    data.pluginVersion = ESTUtil.getPluginVersion(localPlugin);
                    data.pluginZipFile = localPlugin;
                    dispatcher.next();
                } else {
                    dispatcher.error(error);
                }
            }
        });
        // resourceMode decides whether a missing local plugin is seeded from the asset or from the
        // host path before the update check.
        downloader.start(mContext, data.initParamBean.resourceMode);
    }

}
