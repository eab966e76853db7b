/*
 * Field names match the server's JSON keys for Gson; config_key maps config names to string
 * values.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

import java.util.Map;

/**
 * Auth reply: the token sent with later requests, the API hosts to use and the remote config.
 */
public class AuthBean {
    public String auth_token;
    public String[] api_ap_list;
    public Map<String, String> config_key;
}
