/*
 * Gson target for the debug switches; absent keys keep Java defaults of false, 0 and null.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

/**
 * Local debug switches, read from the debug config file and the in-game debug config.
 */
public class LocalSwitchBean {
    public boolean Debug;
    public boolean isSameProcess;
    public boolean isUseTestIP;
    public int environment;
    public boolean isPluginLocalUpdate;
    public boolean isSkinLocalUpdate;
    public String refreshToken;
    public String customOpenid;
    public String customUid;
    public String sdkAppId;
    public String secretKey;
    public String nickname;

    @Override
    public String toString() {
        // Prints only the process, host and update switches; the token, the custom ids, the keys
        // and the other string fields are left out.
        return "LocalSwitchBean{Debug=" + Debug + ", isSameProcess=" + isSameProcess + ", isUseTestIP=" + isUseTestIP
                + ", environment=" + environment + ", isPluginLocalUpdate=" + isPluginLocalUpdate + "}";
    }
}
