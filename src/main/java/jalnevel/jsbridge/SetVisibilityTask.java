/*
 * Shows the overlay container or hides it with GONE, according to the flag given at construction.
 */
package jalnevel.jsbridge;

import android.view.View;

public class SetVisibilityTask implements Runnable{
    public final OverlayController overlay;
    public final boolean visible;

    public SetVisibilityTask(OverlayController overlay, boolean visible) {
        this.overlay = overlay;
        this.visible = visible;
    }

    @Override
    public void run() {
        overlay.container.setVisibility((visible ? View.VISIBLE : View.GONE));
    }
}
