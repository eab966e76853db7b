/*
 * Stand-in for the crash SDK's native crash library bridge: the process's open file descriptor
 * count, read from /proc/self/fd.
 */
package com.dravovik.crashsight.crashreport.crash.jni;

import java.io.File;

public class NativeBridge {
    private static final NativeBridge INSTANCE = new NativeBridge();

    public static NativeBridge getInstance() {
        return INSTANCE;
    }

    /** -1 when /proc/self/fd cannot be listed. */
    public int getFdCount() {
        String[] fds = new File("/proc/self/fd").list();
        return fds == null ? -1 : fds.length;
    }
}
