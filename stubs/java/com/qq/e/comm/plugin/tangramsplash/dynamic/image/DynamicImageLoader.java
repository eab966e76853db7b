/*
 * Stand-in for the ad SDK's image loader for dynamic templates (ad services are not rebuilt): loads
 * a placement's images from the media cache.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic.image;

import com.tencent.ams.mosaic.MosaicConfig;

public class DynamicImageLoader implements MosaicConfig.ImageLoader {
    private final String posId;

    public DynamicImageLoader(String posId) {
        this.posId = posId;
    }
}
