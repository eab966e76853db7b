/*
 * Tears down the overlay on whatever thread runs it: loads a blank page, clears history and
 * destroys the WebView, detaches it from the container, then removes the container from the window
 * manager. It then nulls container and webView, so a second run returns early at the guard.
 */
package jalnevel.jsbridge;

import com.tencent.mars.ilink.xlog.Log;

public class RemoveWebViewTask implements Runnable{
    public final OverlayController overlay;
    public RemoveWebViewTask(OverlayController overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        if (overlay.windowManager == null
                || overlay.container == null
        ) {
            return;
        }
        Log.d("JalneVelLive", "remove webview");
        overlay.webView.loadUrl("about:blank");
        overlay.webView.clearHistory();
        overlay.webView.destroy();
        overlay.container.removeView(overlay.webView);
        overlay.windowManager.removeView(overlay.container);
        Log.d("JalneVelLive", "remove webview ok");
        overlay.container = null;
        overlay.webView = null;
    }
}
