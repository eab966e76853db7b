/*
 * Helpers that read values from InitData and AuthBean config maps. They show toasts only in debug
 * mode, list the products enabled in the tab config as a Gson array, and read version numbers from
 * a JSON file inside a plugin or skin zip. Parse and lookup failures return defaults (null, 0,
 * false or -1) instead of throwing.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.AuthBean;
import com.tencent.estv.livesdk.pluginproc.bean.TabConfigBean;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class ESTUtil {
    private static final String TAG = "livesdk_ESTUtil";

    /**
     * 版本号为-1表示未知版本
     */
    public static int VERSION_UNKNOWN = -1;

    /**
     * Posting to the main looper lets callers on any thread show the toast. Nothing is shown
     * unless localSwitch.Debug is true.
     */
    public static void debugToast(final Context context, final String msg) {
        if (InitData.getInstance().localSwitch.Debug) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * An entry is included when product_switch or h5_switch equals 1; for example, product_switch
     * 0 with h5_switch 1 is included. A null or empty list gives an empty array, never null, but
     * tabConfigBean itself must be non-null.
     */
    public static JsonArray getAvailableProductList() {
        TabConfigBean bean = InitData.getInstance().tabConfigBean;
        JsonArray jsonArray = new JsonArray();
        List<TabConfigBean.EntryTab> list = bean.product_tab_list;
        if (list == null || list.size() == 0) {
            return jsonArray;
        }
        for (TabConfigBean.EntryTab entryTab : bean.product_tab_list) {
            if (entryTab.product_switch == 1 || entryTab.h5_switch == 1) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("product_id", entryTab.product_id);
                jsonObject.addProperty("product_name", entryTab.product_name);
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Returns null when authBean, its config map or the key is absent.
     */
    public static String getCfg(AuthBean authBean, String key) {
        String value = null;
        if (authBean != null && authBean.config_key != null) {
            value = authBean.config_key.get(key);
        }
        return value;
    }

    /**
     * Null or empty input gives 0, and unparseable text also gives 0. For example, "abc" and " 1"
     * both return 0, because parseInt does not trim.
     */
    public static int getIntVal(String value) {
        int result = 0;
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取插件版本
     */
    public static int getPluginVersion(File pluginFile) {
        // config.json is extracted to the same temp path on every call and then read from there. A
        // missing "version" key gives -1.
        int version = VERSION_UNKNOWN;
        try {
            FileUtils.copyFileFormZip(pluginFile, "config.json", FilePath.DIR_TMP);
            String config = FileUtils.readFile2String(new File(FilePath.DIR_TMP, "config.json"), "UTF-8");
            JSONObject configJson = new JSONObject(config);
            version = configJson.optInt("version", VERSION_UNKNOWN);
        } catch (Exception e) {
            L.d(TAG, "getPluginVersion VERSION_UNKNOWN:" + e.getMessage());
        }
        return version;
    }

    /**
     * 读取皮肤包 app_config.json 中的 build_time 作为版本
     */
    public static long getSkinVersion(File skinFile) {
        long version = VERSION_UNKNOWN;
        try {
            // build_time in app_config.json serves as the skin version, extracted to the same temp
            // directory as plugin configs.
            FileUtils.copyFileFormZip(skinFile, "app_config.json", FilePath.DIR_TMP);
            String config = FileUtils.readFile2String(new File(FilePath.DIR_TMP, "app_config.json"), "UTF-8");
            JSONObject json = new JSONObject(config);
            version = json.optLong("build_time", VERSION_UNKNOWN);
        } catch (Exception e) {
            L.d(TAG, "getSkinVersion VERSION_UNKNOWN:" + e.getMessage());
        }
        return version;
    }

    /**
     * Returns true only when the key is present and its value parses to exactly 1; "2" or "true"
     * give false.
     */
    public static boolean getSwitch(AuthBean authBean, String key) {
        if (authBean == null || authBean.config_key == null || !authBean.config_key.containsKey(key)) {
            return false;
        }
        int value = getIntVal(authBean.config_key.get(key));
        L.d(TAG, "switch = " + key + ", status = " + value);
        return value == 1;
    }
}
