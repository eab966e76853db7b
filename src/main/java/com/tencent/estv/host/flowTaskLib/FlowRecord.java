package com.tencent.estv.host.flowTaskLib;

/**
 * Marks a task whose run time the dispatcher logs.
 */
public interface FlowRecord {
}
