/*
 * Stand-in for the plugin framework's runtime loader (the framework is outside code). Here the
 * plugin runs on the host's own class loader, so there is never a runtime to restore.
 */
package com.tencent.estv.shadow.dynamic.host;

import android.content.Context;

public class DynamicRuntime {

    public static void recoveryRuntime(Context context) {
    }
}
