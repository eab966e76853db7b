/*
 * Callback pair through which LiveContext passes login results and authorize requests upward.
 */
package app.ilink.bridge;

/**
 * What LiveContext reports to the host SDK (JalneVelLive.IlinkLiveCallback).
 */
public interface LiveHostListener {
    void onLoginComplete(int errCode, int errType, String errMsg);

    void onRequestAuthorize(long callbackId);
}
