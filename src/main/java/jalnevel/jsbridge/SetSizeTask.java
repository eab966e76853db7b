/*
 * Resizes the overlay window from design units to pixels by multiplying each side by the
 * controller's scale, so 360x640 at scale 1.5 becomes 540x960. It updates the container's existing
 * layout params through the window manager, so the container must already be in a window.
 */
package jalnevel.jsbridge;

import android.view.ViewGroup;

import com.tencent.mars.ilink.xlog.Log;

public class SetSizeTask implements Runnable{
    public final OverlayController overlay;
    public final int width;
    public final int height;
    public SetSizeTask(OverlayController overlay, int width, int height) {
        this.overlay = overlay;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams layoutParams = overlay.container.getLayoutParams();

        layoutParams.width = (int) (width * overlay.scale);
        layoutParams.height = (int) (height * overlay.scale);


        Log.i("JalneVelLive", "setSize width: " + layoutParams.width + "  height: " + layoutParams.height);
        overlay.windowManager.updateViewLayout(overlay.container, layoutParams);
    }
}
