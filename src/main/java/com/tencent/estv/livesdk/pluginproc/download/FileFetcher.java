/*
 * Makes sure a local copy of a resource file exists and is current, then reports it through a
 * Callback. start() seeds localFile from an asset (resourceMode 1) or a host path (resourceMode 2)
 * when it is missing, and reads its version. It then parses the update config string into an
 * UpdateCfg and downloads when the remote version is newer. Subclasses supply the asset name,
 * config string, local file, host path and version reader. setCallback must be called before
 * start, or results are never reported.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import android.content.Context;

import com.tencent.estv.http.HttpClient;
import com.tencent.estv.http.HttpFileCallback;
import com.tencent.estv.livesdk.pluginproc.bean.UpdateCfg;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 插件/皮肤文件拉取器
 * 优先本地, 然后拉取远程文件
 */
public abstract class FileFetcher {

    public static final String TAG = "livesdk_FileDownloader";

    /**
     * Stays null until setCallback is called, and every report checks for null first, so a fetcher
     * without a callback still copies and downloads but tells no one.
     */
    private Callback mCallback;

    abstract String fileName();

    /**
     * JSON text of an UpdateCfg; an empty value skips the remote check and leaves only the local
     * file.
     */
    abstract String updateCfg();

    abstract File localFile();

    abstract String fromGameFilePath();

    /**
     * start treats ESTUtil.VERSION_UNKNOWN from this method as having no usable local file.
     */
    abstract long getFileVersion(File file);

    /**
     * An IOException is only printed, so a missing asset leaves destFile uncopied and start goes
     * on with whatever version getFileVersion reports.
     */
    private void copyFromAssets(Context context, String fileName, File destFile) {
        L.d(TAG, String.format("copyFromAssets: assetsName = %s, destFile = %s", fileName, destFile.getPath()));
        try {
            InputStream is = context.getAssets().open(fileName);
            FileUtils.writeFileFromIS(destFile, is, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void copyFromPath(String path, File destFile) {
        L.d(TAG, String.format("copyFromGame: srcFile = %s, destFile = %s", path, destFile.getPath()));
        FileUtils.copyFile(new File(path), destFile);
    }

    private void download(UpdateCfg updateCfg) {
        L.d(TAG, "download:" + updateCfg.toString());
        // The download first goes to a random name under DIR_TMP, deleted once checked. localFile
        // is overwritten only after the SHA-256 of that file equals updateCfg.hash.
        final File tmpFile = new File(FilePath.DIR_TMP, UUID.randomUUID().toString());
        HttpClient.getInstance()
                .download(updateCfg.url, new HttpFileCallback() {
                    @Override
                    public void onFail(int status, String errorMsg) {
                        if (mCallback != null) {
                            mCallback.onFail("downloadPlugin， code = " + status + ",errorMsg =" + errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(byte[] fileBytes) {
                        // The bytes are written to the temp file first, so the hash is taken from
                        // what is actually on disk.
                        FileUtils.byteArray2File(fileBytes, tmpFile);
                        String hash256 = FileUtils.getFileHash256ToString(tmpFile);
                        // String.equals is exact, so the configured hash must match the string
                        // returned by FileUtils character for character, including case.
                        if (updateCfg.hash.equals(hash256)) {
                            FileUtils.copyFile(tmpFile, localFile());
                            tmpFile.delete();
                            if (mCallback != null) {
                                // Reports the version from the config, not one read back from the
                                // copied file.
                                mCallback.onSuccess(localFile(), updateCfg.ver);
                            }
                        } else {
                            // On a hash mismatch localFile keeps its earlier content, yet onFail
                            // is reported, which lets the caller fall back to that older file.
                            tmpFile.delete();
                            if (mCallback != null) {
                                mCallback.onFail("downloadPlugin，hash wrong:" + hash256);
                            }
                        }
                    }
                });
    }

    public void start(Context context, int resourceMode) {
        File localFile = localFile();
        // Seeding happens only when the file is absent; any resourceMode other than 1 or 2 copies
        // nothing.
        if (!localFile.exists()) {
            L.d(TAG, "resourceMode = " + resourceMode);
            if (resourceMode == 1) {
                copyFromAssets(context, fileName(), localFile);
            } else if (resourceMode == 2) {
                copyFromPath(fromGameFilePath(), localFile);
            }
        }
        // The version is read after seeding, so a freshly copied asset counts as the local
        // version.
        long localVer = getFileVersion(localFile);
        boolean existFile = true;
        String updateCfg = updateCfg();
        //检查更新
        if (StringUtils.isNotEmpty(updateCfg)) {
            UpdateCfg cfg = GsonUtils.fromJson(updateCfg, UpdateCfg.class);
            // Example: localVer 5 and cfg.ver 6 starts a download and returns, leaving the report
            // to the download handler. With cfg.ver 5 it falls through and reports the local file
            // with version 5.
            if (cfg.ver > localVer) {
                download(cfg);
                return;
            }
        } else {
            // With no config, an unknown local version ends in onFail only. With a config whose
            // ver is not higher, onSuccess is reported even if localVer is unknown.
            if (localVer == ESTUtil.VERSION_UNKNOWN) {
                if (mCallback != null) {
                    mCallback.onFail("PluginFile not found!");
                }
                existFile = false;
            }
        }
        if (existFile && mCallback != null) {
            mCallback.onSuccess(localFile, localVer);
        }
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Each start leads to one of these two calls, made either directly in start or from the
     * download result handler.
     */
    public interface Callback {
        void onSuccess(File outFile, long verCode);

        void onFail(String error);
    }
}
