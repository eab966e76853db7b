/*
 * Result callback for a request: the reply body as text, or a status and message.
 */
package com.tencent.estv.http;

public interface HttpCallback {
    void onSuccess(String data);

    void onFail(int code, String msg);
}
