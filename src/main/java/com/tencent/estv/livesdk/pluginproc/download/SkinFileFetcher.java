/*
 * Skin variant of FileFetcher: it seeds FilePath.FILE_SKIN from the est.skin asset or the host's
 * skinPath, and reads versions with ESTUtil.getSkinVersion. The update config comes straight from
 * SKIN_UPDATE_CFG, with no choice per CPU.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;

import java.io.File;

public class SkinFileFetcher extends FileFetcher {

    @Override
    String updateCfg() {
        // Reads from InitData's authInfo, which AuthRequestTask stores, so the value depends on
        // that step having run first.
        return ESTUtil.getCfg(InitData.getInstance().authInfo, ConfigKey.SKIN_UPDATE_CFG);
    }

    @Override
    File localFile() {
        return FilePath.FILE_SKIN;
    }

    @Override
    String fileName() {
        return "est.skin";
    }

    @Override
    String fromGameFilePath() {
        return InitData.getInstance().initParamBean.skinPath;
    }

    @Override
    long getFileVersion(File file) {
        return ESTUtil.getSkinVersion(file);
    }

}
