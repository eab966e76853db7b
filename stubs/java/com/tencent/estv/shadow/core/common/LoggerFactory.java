/*
 * Stand-in for the plugin framework's logger registry (the framework is outside code).
 */
package com.tencent.estv.shadow.core.common;

public class LoggerFactory {

    private static volatile ILoggerFactory sFactory;

    public static void setILoggerFactory(ILoggerFactory factory) {
        sFactory = factory;
    }

    /** Null until a factory is set. */
    public static Logger getLogger(String name) {
        ILoggerFactory factory = sFactory;
        return factory == null ? null : factory.getLogger(name);
    }
}
