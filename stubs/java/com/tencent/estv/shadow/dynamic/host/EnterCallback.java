/*
 * Stand-in for the plugin framework's enter callback (the framework is outside code).
 */
package com.tencent.estv.shadow.dynamic.host;

import android.view.View;

import java.util.Map;

public interface EnterCallback {
    void onShowLoadingView(View view);

    void onCloseLoadingView();

    void onEnterComplete();

    void onEnterError(String message);

    void onLoadComplete(Map<String, Object> map);
}
