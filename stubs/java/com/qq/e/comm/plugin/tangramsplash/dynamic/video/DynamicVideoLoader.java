/*
 * Stand-in for the ad SDK's video loader for dynamic templates (ad services are not rebuilt): loads
 * a placement's videos from the media cache.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic.video;

import com.tencent.ams.dsdk.view.video.VideoLoader;

public class DynamicVideoLoader implements VideoLoader {
    private final String posId;

    public DynamicVideoLoader(String posId) {
        this.posId = posId;
    }
}
