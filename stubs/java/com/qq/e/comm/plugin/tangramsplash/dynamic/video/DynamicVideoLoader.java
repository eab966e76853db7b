/*
 * Stand-in for the ad SDK's video loader for dynamic templates (ad services are not rebuilt): no
 * template runs to ask it for videos.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic.video;

import com.tencent.ams.dsdk.view.video.VideoLoader;

public class DynamicVideoLoader implements VideoLoader {
    public DynamicVideoLoader(String posId) {
    }
}
