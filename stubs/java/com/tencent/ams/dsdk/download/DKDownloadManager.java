/*
 * Stand-in for the dynamic engine's download manager type (engine not rebuilt).
 */
package com.tencent.ams.dsdk.download;

public interface DKDownloadManager {
}
