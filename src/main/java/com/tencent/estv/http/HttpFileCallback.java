/*
 * Result callback for a download: the file's bytes, or a status and message.
 */
package com.tencent.estv.http;

public interface HttpFileCallback {
    void onSuccess(byte[] fileBytes);

    void onFail(int status, String errorMsg);
}
