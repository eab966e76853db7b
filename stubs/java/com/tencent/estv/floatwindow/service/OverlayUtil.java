/*
 * Stand-in for the e-sports plugin's float player (the plugin is outside code): it keeps the
 * player's state as the host's calls set it.
 */
package com.tencent.estv.floatwindow.service;

import android.content.Context;

public class OverlayUtil {

    /** "shown", "hidden", "back" or "closed", with the params of the call that set it. */
    public static volatile String state = "closed";

    public static void showOverlay(Context context, String params) {
        state = "shown " + params;
    }

    public static void hideOverlay(Context context, String params) {
        state = "hidden " + params;
    }

    public static void notifyOverlay(Context context, String params) {
        state = "back " + params;
    }

    public static void closeOverlay(Context context, String params) {
        state = "closed " + params;
    }
}
