/*
 * Sends an empty JSON object to /anchor_bus_list; the reply is kept as a raw Gson JsonObject
 * rather than as a typed bean.
 */
package com.tencent.estv.livesdk.httprequest;

import com.google.gson.JsonObject;

/**
 * Asks for the anchors' live rooms (and the product tabs) of the signed-in user.
 */
public class GetAnchorBusListRequest extends BaseRequest<JsonObject> {

    @Override
    protected String getParams() {
        return "{}";
    }

    @Override
    protected String getPath() {
        return "/anchor_bus_list";
    }
}
