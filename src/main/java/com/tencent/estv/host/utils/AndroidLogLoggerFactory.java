/*
 * Logger factory for the plugin framework. Each getLogger call returns a new Logger that writes
 * info lines to android.util.Log, using the requested name as the tag.
 */
package com.tencent.estv.host.utils;

import android.util.Log;

import com.tencent.estv.shadow.core.common.ILoggerFactory;
import com.tencent.estv.shadow.core.common.Logger;

/**
 * Sends the plugin framework's logs to android.util.Log, tagged with the logger's name.
 */
public class AndroidLogLoggerFactory implements ILoggerFactory {

    @Override
    public Logger getLogger(final String name) {
        // Only info is implemented here; the name is captured as the tag.
        return new Logger() {
            @Override
            public void info(String msg) {
                Log.i(name, msg);
            }
        };
    }
}
