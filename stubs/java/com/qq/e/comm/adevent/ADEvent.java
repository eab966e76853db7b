/*
 * Stand-in for the ad SDK's ad event (ad services are not rebuilt): a type and its parameters, sent
 * to the app's ADListener.
 */
package com.qq.e.comm.adevent;

public class ADEvent {
    private final int type;
    private final Object[] paras;

    public ADEvent(int type, Object[] paras) {
        this.type = type;
        this.paras = paras;
    }

    public int getType() {
        return type;
    }
}
