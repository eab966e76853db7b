/*
 * Classifies a JSON message string by its "type" and "data" fields for
 * ESTPluginManager.callGameFacade; each method parses the string on its own and returns false when
 * it cannot be parsed.
 */
package com.tencent.estv.livesdk.gameproc;

import android.text.TextUtils;

import org.json.JSONObject;

public class ESTProcManager {

    public static final String TAG = "ESTProcManager";

    public static boolean isExitBoxTV(String params){
        try {
            JSONObject data = new JSONObject(params);
            // optString returns "" for a missing key and turns a numeric 1 into "1", so {"type":1}
            // matches too.
            return TextUtils.equals(data.optString("type"), "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean shouldSaveSPFile(String params){
        try {
            JSONObject data = new JSONObject(params);
            return TextUtils.equals(data.optString("type"), "99");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Needs both "type" and "data" equal to "1"; every such message also satisfies isExitBoxTV.
     */
    public static boolean isKillAndInitProc(String params) {
        try {
            JSONObject objParams = new JSONObject(params);
            return (TextUtils.equals(objParams.optString("type"), "1") && (TextUtils.equals(objParams.optString("data"), "1")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
