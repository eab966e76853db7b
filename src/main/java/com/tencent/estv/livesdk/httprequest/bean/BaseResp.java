/*
 * Generic reply wrapper; any non-zero result counts as failure, whatever its value.
 */
package com.tencent.estv.livesdk.httprequest.bean;

/**
 * Reply envelope of the server: result 0 means success and data holds the answer.
 */
public class BaseResp<T> {
    public int result;
    public T data;

    public boolean isSuccessful() {
        return result == 0;
    }
}
