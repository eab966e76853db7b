/*
 * Callback type that Logger hands every formatted debug line to.
 */
package com.tencent.itop.httpdns.base.log;

/**
 * Receiver of the SDK's log lines, added by the game
 */
public interface ILogNode {

    void log(String msg);
}
