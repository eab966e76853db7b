/*
 * Gson target for the game's init JSON, so field names must match its keys. Every value except
 * resourceMode is a String, so flags such as isDebug arrive as text, and a missing resourceMode
 * reads as 0.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

/**
 * The game's init parameters (the JSON given to ESTPluginManager.init).
 */
public class InitParamBean {
    public String sdkAppId;
    public String secretKey;
    public String openId;
    public String gameUid;
    public String nickName;
    public String avatarUrl;
    public String adultType;
    public String isDebug;
    public String model;
    public String areaId;
    public String partition;
    public String accountType;
    /** 1: copy the plugin and skin from the assets, 2: from pluginPath/skinPath. */
    public int resourceMode;
    public String pluginPath;
    public String skinPath;
}
