/*
 * Stand-in for the sign-in SDK's web view (the SDK is outside code). getEncodeUrl appends the
 * current login (nothing when signed out); openUrl keeps the opened pages in order.
 */
package com.tencent.gcloud.msdk.api.webview;

import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MSDKWebView {

    public static final List<String> openedUrls = new CopyOnWriteArrayList<>();

    /**
     * No page opens and only the URL is kept, while the real SDK shows the page in a web view.
     */
    public static void openUrl(String url, int screenType, boolean isFullScreen, boolean isUseURLEncode, String extraJson, boolean isBrowser) {
        openedUrls.add(url);
    }

    public static String getEncodeUrl(String url) {
        MSDKLoginRet ret = MSDKLogin.getLoginRet();
        if (ret.openID == null) {
            return "";
        }
        return url + (url.endsWith("?") ? "" : url.contains("?") ? "&" : "?") + "openid=" + ret.openID + "&channel=" + ret.channel;
    }
}
