/*
 * Stand-in for the Mosaic engine's event (engine not rebuilt), e.g. "onJsEvaluateFailed".
 */
package com.tencent.ams.mosaic;

public class MosaicEvent {
    private final String eventKey;

    public MosaicEvent(String eventKey) {
        this.eventKey = eventKey;
    }

    public String getEventKey() {
        return eventKey;
    }
}
