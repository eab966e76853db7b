/*
 * Callback through which task results flow back, one JSON string per call.
 */
package com.belmeno.tgpatask;

/**
 * Implemented by the game: receives each task result as a JSON string.
 */
public interface VmpCallback {
    void notifySystemInfo(String info);
}
