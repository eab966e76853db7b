/*
 * Stand-in for the game engine's player class (the engine is not rebuilt): it holds the activity
 * the engine runs in and records the messages sent to engine objects.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as "object|method|message", in the order they were sent. */
    public static final List<String> sentMessages = new ArrayList<>();

    /**
     * No object receives the message here, unlike Unity, which delivers it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(gameObject + "|" + method + "|" + message);
        }
    }
}
