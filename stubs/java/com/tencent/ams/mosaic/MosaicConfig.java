/*
 * Stand-in for the Mosaic engine's global config (engine not rebuilt): the image loader templates use.
 */
package com.tencent.ams.mosaic;

public class MosaicConfig {
    private static final MosaicConfig INSTANCE = new MosaicConfig();
    private volatile ImageLoader imageLoader;

    public static MosaicConfig getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public interface ImageLoader {
    }
}
