/*
 * Each path stays null until init runs. Example: envPath "test" puts tmp, estv-plugin.zip and
 * est.skin under files/estv/test.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;

import java.io.File;

/**
 * Files of the plugin side, kept apart per app id and environment (the envPath).
 */
public class FilePath {

    public static File DIR_TMP;
    public static File FILE_PLUGIN;
    public static File FILE_SKIN;

    public static void init(Context context, String envPath) {
        File root = new File(context.getFilesDir(), "estv/" + envPath);
        DIR_TMP = new File(root, "tmp");
        DIR_TMP.mkdirs();
        FILE_PLUGIN = new File(root, "estv-plugin.zip");
        FILE_SKIN = new File(root, "est.skin");
    }
}
