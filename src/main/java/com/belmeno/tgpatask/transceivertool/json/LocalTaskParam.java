/*
 * Plain holder for a local task description. generateJsonStr serializes only the param map, not
 * cmd, type or name.
 */
package com.belmeno.tgpatask.transceivertool.json;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A local task as the game describes it: the task's parameters plus its command, type and name.
 */
public class LocalTaskParam {
    public HashMap<String, String> param = new HashMap<>();
    public String cmd;
    public String type;
    public String name;

    /**
     * The task parameters as a JSON object string.
     */
    public static String generateJsonStr(LocalTaskParam localTaskParam) {
        // Each map entry becomes one string member; an empty map gives {}.
        return new JSONObject(localTaskParam.param).toString();
    }
}
