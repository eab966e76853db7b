/*
 * Stand-in for the plugin framework's installed-plugin record (the framework is outside code).
 */
package com.tencent.estv.shadow.core.manager.installplugin;

public class InstalledPlugin {
}
