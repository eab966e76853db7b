/*
 * Stand-in for the plugin framework's installed-plugin record (the framework is outside code):
 * the plugin zip and the config.json it carries.
 */
package com.tencent.estv.shadow.core.manager.installplugin;

import java.io.File;

public class InstalledPlugin {
    public final File zipFile;
    public final String config;

    public InstalledPlugin(File zipFile, String config) {
        this.zipFile = zipFile;
        this.config = config;
    }
}
