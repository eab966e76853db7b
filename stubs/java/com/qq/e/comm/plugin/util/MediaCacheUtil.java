/*
 * Stand-in for the ad SDK's media cache (ad services are not rebuilt): the file a downloaded image
 * (type 1) or video (type 2) of a placement is cached in, named by the URL's hash.
 */
package com.qq.e.comm.plugin.util;

import com.qq.e.comm.managers.GDTADManager;

import java.io.File;

public class MediaCacheUtil {
    public static File getCacheFile(int type, String posId, String url) {
        File dir = new File(GDTADManager.getInstance().getAppContext().getCacheDir(), "ad_media/" + type + "/" + posId);
        return new File(dir, Integer.toHexString(String.valueOf(url).hashCode()));
    }
}
