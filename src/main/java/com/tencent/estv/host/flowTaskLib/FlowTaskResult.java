/*
 * Receives the end of a flow: the shared data on success, or the error message.
 */
package com.tencent.estv.host.flowTaskLib;

public interface FlowTaskResult<T> {
    void onResult(T data);

    void onError(String msg);
}
