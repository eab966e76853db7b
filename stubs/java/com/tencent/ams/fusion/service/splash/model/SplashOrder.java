/*
 * Stand-in for the splash service's ad order (ad services are not rebuilt): read from the order JSON
 * the ad server sends; the ad info is that JSON's text.
 */
package com.tencent.ams.fusion.service.splash.model;

import org.json.JSONObject;

public class SplashOrder {
    protected final JSONObject json;

    public SplashOrder(JSONObject json) {
        this.json = json;
    }

    public String getTemplateId() {
        return json.optString("template_id");
    }

    public String getModuleVersion() {
        return json.optString("module_version");
    }

    public String getAdInfo() {
        return json.toString();
    }
}
