/*
 * Stand-in for the QQ SDK's result listener (the SDK is outside code).
 */
package com.tencent.tauth;

/**
 * Only onComplete exists here, unlike the QQ SDK, which also has onError and onCancel.
 */
public interface IUiListener {
    void onComplete(Object response);
}
