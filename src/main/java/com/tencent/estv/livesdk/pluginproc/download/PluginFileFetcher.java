/*
 * Plugin-zip variant of FileFetcher: it seeds FilePath.FILE_PLUGIN from the estv-plugin.zip asset
 * or the host's pluginPath, and reads versions with ESTUtil.getPluginVersion. The update config is
 * picked for the device CPU from the newer config key, falling back to the older key.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.est.cpu.CPUFrameworkHelper;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;

import java.io.File;

import org.json.JSONObject;

public class PluginFileFetcher extends FileFetcher {

    @Override
    String fileName() {
        return "estv-plugin.zip";
    }

    @Override
    String updateCfg() {
        try {
            // The new config is a JSON object holding one entry per CPU type; the matching entry
            // alone is handed on, so FileFetcher parses it as a single UpdateCfg.
            String cfgNew = ESTUtil.getCfg(InitData.getInstance().authInfo, ConfigKey.PLUGIN_UPDATE_CFG_NEW);
            if (!TextUtils.isEmpty(cfgNew)) {
                JSONObject jsonObject = new JSONObject(cfgNew);
                JSONObject cfg = null;
                // arm64 is checked before 32-bit arm, so a device that passes both reads box-v8.
                // Any other CPU reads box-all.
                if (CPUFrameworkHelper.isArm64Cpu()) {
                    cfg = jsonObject.optJSONObject("box-v8");
                } else if (CPUFrameworkHelper.isArmCpu()) {
                    cfg = jsonObject.optJSONObject("box-v7");
                } else {
                    cfg = jsonObject.optJSONObject("box-all");
                }
                // A missing entry, invalid JSON or any other exception all lead to the older
                // PLUGIN_UPDATE_CFG value at the end.
                if (cfg!=null) {
                    return cfg.toString();
                }
            }
        }catch (Exception e){
            Log.e("PluginFileFetcher",e.getMessage());
        }

        return ESTUtil.getCfg(InitData.getInstance().authInfo, ConfigKey.PLUGIN_UPDATE_CFG);
    }

    @Override
    File localFile() {
        return FilePath.FILE_PLUGIN;
    }

    @Override
    String fromGameFilePath() {
        return InitData.getInstance().initParamBean.pluginPath;
    }

    @Override
    long getFileVersion(File file) {
        return ESTUtil.getPluginVersion(file);
    }

}
