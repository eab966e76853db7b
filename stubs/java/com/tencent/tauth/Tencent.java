/*
 * Stand-in for the QQ SDK's share entry (the SDK is outside code): it keeps each share as
 * "target|appId|title|targetUrl" in order and reports it complete.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {

    public static final List<String> shares = new CopyOnWriteArrayList<>();

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String target, Bundle params, IUiListener listener) {
        shares.add(target + "|" + mAppId + "|" + params.getString("title") + "|" + params.getString("targetUrl"));
        // This calls onComplete at once with a null response, unlike the SDK, which reports only
        // after QQ returns to the app.
        listener.onComplete(null);
    }
}
