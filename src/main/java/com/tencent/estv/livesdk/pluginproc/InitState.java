/*
 * Tracks init progress as one of four int values in a volatile static, so a write on one thread is
 * seen on the others. isInitialed accepts either initialized value, while isInitialedForNative
 * accepts only INITIALIZED_NATIVE.
 */
package com.tencent.estv.livesdk.pluginproc;

/**
 * Init state of the plugin side. H5 and native are the two initialized states; only native allows
 * the native screens (activities, float player).
 */
public class InitState {
    public static final int UNINITIALIZED = 0;
    public static final int INITIALIZING = 1;
    public static final int INITIALIZED_H5 = 2;
    public static final int INITIALIZED_NATIVE = 3;

    public static volatile int curState = UNINITIALIZED;

    public static boolean isInitialed() {
        return curState == INITIALIZED_H5 || curState == INITIALIZED_NATIVE;
    }

    public static boolean isInitialedForNative() {
        return curState == INITIALIZED_NATIVE;
    }
}
