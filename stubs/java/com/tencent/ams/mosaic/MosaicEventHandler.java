/*
 * Stand-in for the Mosaic engine's event handler type (engine not rebuilt).
 */
package com.tencent.ams.mosaic;

public interface MosaicEventHandler {
    void onEvent(MosaicEvent event);
}
