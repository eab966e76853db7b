/*
 * Stand-in for the plugin framework's logger factory interface (the framework is outside code).
 */
package com.tencent.estv.shadow.core.common;

public interface ILoggerFactory {
    Logger getLogger(String name);
}
