/*
 * Makes the whole WebView touchable again by resetting the shared touchRegion to the WebView's
 * bounds. Those bounds come from getLeft/getTop/getRight/getBottom, which are already pixels
 * relative to the container, so no scale is applied. touchHandler is pointed at the same Region,
 * so the next insets computation uses it.
 */
package jalnevel.jsbridge;

import android.graphics.Region;

import com.tencent.mars.ilink.xlog.Log;

public class UnlockRegionTask implements Runnable{
    public final OverlayController overlay;
    public UnlockRegionTask(OverlayController overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        overlay.touchRegion.setEmpty();
        Log.d("JalneVelLive", "==unlock webview regrin left: "+overlay.webView.getLeft()+" top:"+overlay.webView.getTop()
                +"  right: "+overlay.webView.getRight()+"  Bottom: "+overlay.webView.getBottom());


        overlay.touchRegion.op(overlay.webView.getLeft(),overlay.webView.getTop(),overlay.webView.getRight(),overlay.webView.getBottom(), Region.Op.UNION);
        overlay.touchHandler.touchableRegion = overlay.touchRegion;
    }
}
