/*
 * Stand-in for the Mosaic engine's event center (engine not rebuilt): the JS engine posts its events
 * (e.g. a failed script) to every registered handler.
 */
package com.tencent.ams.mosaic;

import java.util.concurrent.CopyOnWriteArrayList;

public class MosaicEventCenter {
    private final CopyOnWriteArrayList<MosaicEventHandler> handlers = new CopyOnWriteArrayList<>();

    public void registerHandler(MosaicEventHandler handler) {
        handlers.addIfAbsent(handler);
    }

    public void unregisterHandler(MosaicEventHandler handler) {
        handlers.remove(handler);
    }

    public void postEvent(MosaicEvent event) {
        for (MosaicEventHandler handler : handlers) {
            handler.onEvent(event);
        }
    }
}
