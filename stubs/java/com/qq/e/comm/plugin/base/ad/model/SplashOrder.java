/*
 * Stand-in for the ad SDK's splash order (ad services are not rebuilt): the order JSON's fields the
 * splash views read.
 */
package com.qq.e.comm.plugin.base.ad.model;

import org.json.JSONObject;

public class SplashOrder extends com.tencent.ams.fusion.service.splash.model.SplashOrder {
    public SplashOrder(JSONObject json) {
        super(json);
    }

    public String getStyleId() {
        return json.optString("style_id");
    }

    public String getImgUrl() {
        return json.optString("img");
    }

    public String getVideoUrl() {
        return json.optString("video");
    }

    public int getDynamicVideoType() {
        return json.optInt("dynamic_video_type");
    }

    /** The video's length in milliseconds. */
    public int getVideoDuration() {
        return json.optInt("video_duration");
    }

    public int getMaxVideoDurationSec() {
        return json.optInt("max_video_duration");
    }

    public int getShowDurationSec() {
        return json.optInt("show_duration");
    }

    public boolean isFreeModeEnabled() {
        return json.optBoolean("free_mode");
    }
}
