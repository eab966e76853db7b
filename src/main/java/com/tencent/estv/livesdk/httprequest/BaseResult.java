/*
 * T is the type of the data passed to onResult.
 */
package com.tencent.estv.livesdk.httprequest;

/**
 * Result of a request: the reply's data, or an error code and message.
 */
public interface BaseResult<T> {
    void onResult(T value);

    void onError(int errcode, String errmsg);
}
