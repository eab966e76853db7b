/*
 * Process-wide, lazily created singleton holding everything the init flow learns, from the host's
 * parameters to server replies and local files. setParams fills in the host part first. The flow
 * tasks then write their own fields into the same instance, which is serialized whole for the
 * plugin. The fields are public and have no locking.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.content.Context;

import com.google.gson.JsonObject;
import com.tencent.estv.livesdk.pluginproc.bean.AuthBean;
import com.tencent.estv.livesdk.pluginproc.bean.InitParamBean;
import com.tencent.estv.livesdk.pluginproc.bean.LocalSwitchBean;
import com.tencent.estv.livesdk.pluginproc.bean.TabConfigBean;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;

import org.json.JSONObject;

import java.io.File;

/**
 * Data of the plugin side: the host's init parameters and what the init flow tasks find. It is
 * sent whole (as JSON) to the plugin's BoxApi.init.
 */
public class InitData {

    private static final String TAG = "livesdk_InitData";

    public InitParamBean initParamBean;
    public String msdkParam;
    /**
     * Starts as a default bean, so readers never see null even when the switches are missing or
     * cannot be parsed.
     */
    public LocalSwitchBean localSwitch = new LocalSwitchBean();

    public int envId;
    public String envPath;
    public String envUrl;
    public boolean isSkinLocalUpdate;

    public AuthBean authInfo;
    public JsonObject anchorBusList;
    public long pluginVersion;
    /** The plugin itself needs not its own path, so this is not sent to it. */
    public transient File pluginZipFile;
    /** app_config.json of the skin package. */
    public String appConfig;

    public JsonObject popupWinCfg;
    public boolean shouldUseH5;
    public TabConfigBean tabConfigBean;

    private InitData() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance, and JVM class initialization
     * makes that thread-safe.
     */
    private static class Holder {
        private static final InitData INSTANCE = new InitData();
    }

    public static InitData getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Reads the parameters ESTPluginManager.init builds: init, msdk_param and local_switch.
     */
    public void setParams(Context context, String params) {
        try {
            JSONObject json = new JSONObject(params);
            initParamBean = GsonUtils.fromJson(json.optString("init"), InitParamBean.class);
            msdkParam = json.optString("msdk_param");
            LocalSwitchBean switchBean = GsonUtils.fromJson(json.optString("local_switch"), LocalSwitchBean.class);
            if (switchBean != null) {
                localSwitch = switchBean;
            }
            // Logging follows the Debug switch. When local_switch yields no bean, the previous
            // switches stay, which are the defaults (Debug false) on a first call. A parse
            // exception skips this line entirely.
            L.DEBUG = localSwitch.Debug;
        } catch (Exception e) {
            L.e(TAG, "setParams error : " + e.getMessage());
        }
    }
}
