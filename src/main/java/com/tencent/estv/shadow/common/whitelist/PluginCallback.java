/*
 * Single-method interface, so a lambda can implement it.
 */
package com.tencent.estv.shadow.common.whitelist;

/**
 * Answer to a GameCaller call: a code (0 success, -1 failure, -2 time out) and data.
 */
public interface PluginCallback {
    void onResult(int code, String data);
}
