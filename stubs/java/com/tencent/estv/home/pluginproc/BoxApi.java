/*
 * Stand-in for the e-sports plugin's API class (the plugin is outside code). init accepts the
 * host's init data when it carries an auth token and keeps its anchor list; available answers from
 * the product tabs of that list; getAnchorBusList sends the list to the game as type "4".
 */
package com.tencent.estv.home.pluginproc;

import android.content.Context;

import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxApi {

    private static JSONObject sAnchorBusList;

    public static String init(Context context, String initData) throws JSONException {
        JSONObject data = new JSONObject(initData);
        JSONObject auth = data.optJSONObject("authInfo");
        JSONObject config = auth == null ? null : auth.optJSONObject("config_key");
        boolean ok = auth != null && !auth.optString("auth_token").isEmpty();
        sAnchorBusList = ok ? data.optJSONObject("anchorBusList") : null;
        JSONObject result = new JSONObject().put("type", "3").put("data", ok ? "1" : "0");
        if (config != null) {
            result.put("popupWinCfg", config.optString("popup_win_switch"));
            result.put("shouldUseH5", config.has("community_h5_config") ? "1" : "0");
        }
        if (sAnchorBusList != null) {
            result.put("tabConfig", sAnchorBusList.toString());
        }
        return result.toString();
    }

    public static String available(Context context, String productId) throws JSONException {
        JSONArray tabs = sAnchorBusList == null ? null : sAnchorBusList.optJSONArray("product_tab_list");
        String type = "2";
        for (int i = 0; tabs != null && i < tabs.length(); i++) {
            JSONObject tab = tabs.getJSONObject(i);
            if (tab.optString("product_id").equals(productId) && tab.optInt("product_switch") == 1) {
                type = "1";
            }
        }
        return new JSONObject().put("type", type).toString();
    }

    public static void getAnchorBusList(Context context, String params) throws JSONException {
        JSONObject msg = new JSONObject().put("type", "4").put("data", sAnchorBusList == null ? "" : sAnchorBusList.toString());
        PluginDataHolder.getInstance().callGameEngine(msg.toString(), null);
    }
}
