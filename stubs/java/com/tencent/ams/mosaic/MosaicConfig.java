/*
 * Stand-in for the Mosaic engine's global config (engine not rebuilt): no template runs to load
 * images, so the image loader is not kept.
 */
package com.tencent.ams.mosaic;

public class MosaicConfig {
    private static final MosaicConfig INSTANCE = new MosaicConfig();

    public static MosaicConfig getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(ImageLoader loader) {
    }

    public interface ImageLoader {
    }
}
