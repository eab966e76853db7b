/*
 * Stand-in for the plugin framework's logger interface (the framework is outside code).
 */
package com.tencent.estv.shadow.core.common;

public interface Logger {
    void info(String msg);
}
