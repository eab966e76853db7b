/*
 * Base EnterCallback whose loading-view methods do nothing; subclasses implement only the
 * remaining methods.
 */
package com.tencent.estv.host.callback;

import android.view.View;

import com.tencent.estv.shadow.dynamic.host.EnterCallback;

/**
 * EnterCallback without a loading view.
 */
public abstract class BaseEnterCallback implements EnterCallback {

    @Override
    public void onShowLoadingView(View view) {
    }

    @Override
    public void onCloseLoadingView() {
    }
}
