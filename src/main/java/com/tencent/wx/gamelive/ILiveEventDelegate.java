/*
 * Called synchronously from JalneVelLive's setState and onNativeError, on whichever thread caused
 * the change.
 */
package com.tencent.wx.gamelive;

/**
 * Handed in by the game through setLiveEventDelegate to follow the live publishing.
 */
public interface ILiveEventDelegate {
    /**
     * state is the name of a JalneVelLive.LiveState value, e.g. "LIVE_STATE_LIVING".
     */
    void onLiveStateChanged(String state);

    void onLiveError(int errCode);
}
