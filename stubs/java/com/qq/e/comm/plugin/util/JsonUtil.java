/*
 * Stand-in for the ad SDK's JSON helper (ad services are not rebuilt).
 */
package com.qq.e.comm.plugin.util;

import org.json.JSONArray;

public class JsonUtil {
    public static JSONArray newJsonArray() {
        return new JSONArray();
    }
}
