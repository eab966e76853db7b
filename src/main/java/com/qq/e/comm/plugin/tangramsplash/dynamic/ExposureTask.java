/*
 * Runnable posted on each timer tick that passes the tick's millis, as a Long, to the host's ad
 * listener in an ADEvent of type 5, when the host allows notification.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic;

import com.qq.e.comm.adevent.ADEvent;

class ExposureTask implements Runnable {
    final DynamicBridgeListener bridge;
    final int millis;

    ExposureTask(DynamicBridgeListener bridge, int millis) {
        this.bridge = bridge;
        this.millis = millis;
    }

    @Override
    public void run() {
        if (bridge.adView.adListener != null && bridge.adView.canNotifyAd) {
            bridge.adView.adListener.onADEvent(
                    new ADEvent(5, new Object[]{Long.valueOf(millis)}));
        }
    }
}
