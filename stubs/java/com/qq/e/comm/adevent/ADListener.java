/*
 * Stand-in for the ad SDK's ad listener (ad services are not rebuilt): receives the ADEvents of an ad.
 */
package com.qq.e.comm.adevent;

public interface ADListener {
    void onADEvent(ADEvent event);
}
