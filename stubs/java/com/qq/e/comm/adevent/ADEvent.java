/*
 * Stand-in for the ad SDK's ad event (ad services are not rebuilt): its type, sent to the app's
 * ADListener; no listener here reads the parameters.
 */
package com.qq.e.comm.adevent;

public class ADEvent {
    private final int type;

    public ADEvent(int type, Object[] paras) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
