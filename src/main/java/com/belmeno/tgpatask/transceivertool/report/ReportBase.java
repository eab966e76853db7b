/*
 * Static report sink: it builds a JSON object from the parameter map and writes one info log line
 * per event, with the event name first.
 */
package com.belmeno.tgpatask.transceivertool.report;

import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Task reports. No report server is configured, so each report is written to the log as the
 * event name and its parameters in JSON.
 */
public class ReportBase {
    private static final String TAG = "TGPATask_Report";

    public static void report(String eventName, HashMap<String, String> params) {
        LogUtil.i(TAG, eventName + " " + new JSONObject(params));
    }
}
