/*
 * Stand-in for the dynamic engine's custom ability provider (engine not rebuilt): players and the
 * download manager the host supplies.
 */
package com.tencent.ams.dsdk.core;

import android.content.Context;

import com.tencent.ams.dsdk.download.DKDownloadManager;
import com.tencent.ams.dsdk.view.video.DKVideoPlayer;
import com.tencent.ams.dsdk.view.video.glvideo.DKGLVideoPlayer;

public interface DKCustomAbilityProvider {
    DKVideoPlayer getDKVideoPlayer(Context context);

    DKGLVideoPlayer getDKGLVideoPlayer(Context context);

    DKDownloadManager getDownloadManager(Context context);
}
