/*
 * Builds the JSON body of the sign-in request once, at construction, and returns that same string
 * for every send to /auth.
 */
package com.tencent.estv.livesdk.httprequest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.estv.livesdk.pluginproc.bean.AuthBean;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;

/**
 * Signs the user in to the e-sports server and asks for the config keys of ConfigKey.collection.
 */
public class AuthRequest extends BaseRequest<AuthBean> {

    private final String mParams;

    public AuthRequest(String msdkParam, String nickName, String avatarUrl, String refreshToken) {
        JsonObject body = new JsonObject();
        body.addProperty("msdk_param", msdkParam);
        body.addProperty("nick_name", nickName);
        body.addProperty("avatar_url", avatarUrl);
        body.addProperty("refresh_token", refreshToken);
        // The key collection is parsed back into a JSON element so it goes out as structured JSON
        // rather than a quoted string; this depends on its toString giving valid JSON.
        body.add("config_keys", JsonParser.parseString(ConfigKey.collection.toString()));
        mParams = body.toString();
    }

    @Override
    protected String getParams() {
        return mParams;
    }

    @Override
    protected String getPath() {
        return "/auth";
    }
}
