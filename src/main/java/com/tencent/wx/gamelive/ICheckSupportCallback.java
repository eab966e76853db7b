/*
 * Result callback that StatusCheckCallback calls with the errcode and errmsg of the check answer.
 */
package com.tencent.wx.gamelive;

/**
 * Handed in by the game to checkSupport. code is the server's errcode (0 = supported), or -8 when
 * the check server could not be reached or answered with an error or unreadable data.
 */
public interface ICheckSupportCallback {
    void onResult(int code, String msg);
}
