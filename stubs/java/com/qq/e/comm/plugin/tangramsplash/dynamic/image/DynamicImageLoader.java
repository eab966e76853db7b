/*
 * Stand-in for the ad SDK's image loader for dynamic templates (ad services are not rebuilt): no
 * template runs to ask it for images.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic.image;

import com.tencent.ams.mosaic.MosaicConfig;

public class DynamicImageLoader implements MosaicConfig.ImageLoader {
    public DynamicImageLoader(String posId) {
    }
}
