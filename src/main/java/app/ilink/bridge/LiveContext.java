/*
 * Shared state of the bridge. One process-wide instance, reached through Holder, keeps the host
 * context, WebView, picture directory and listener. It forwards login and authorize events to the
 * listener when one is set.
 */
package app.ilink.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

/**
 * What the bridge needs from the host: its Activity, the live WebView, the temp picture dir and the
 * listener that JalneVelLive registers in init.
 */
public class LiveContext {

    /**
     * Holder idiom: INSTANCE is created when Holder is first touched, and every field stays null
     * until the host fills it.
     */
    public static class Holder {
        public static final LiveContext INSTANCE = new LiveContext();
    }

    public Context hostContext;
    public LiveHostListener liveHostListener;
    public WebView webView;
    public String tempPicDir;

    public void onLoginComplete(int errCode, int errType, String errMsg) {
        // With no listener registered, the login result is dropped.
        if (liveHostListener != null) {
            liveHostListener.onLoginComplete(errCode, errType, errMsg);
        }
    }

    /**
     * The result comes back through the game's onActivityResult to JalneVelLive.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) hostContext).startActivityForResult(intent, requestCode);
    }

    public void requestAuthorize(long callbackId) {
        // As with login, the authorize request is dropped while no listener is set.
        if (liveHostListener != null) {
            liveHostListener.onRequestAuthorize(callbackId);
        }
    }
}
