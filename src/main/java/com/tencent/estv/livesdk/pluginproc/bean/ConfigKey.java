/*
 * Defines the string keys of remote config entries and, once at class load, gathers every one of
 * them into the shared JSONArray collection. The 20 key constants and the 20 puts in the static
 * block match one to one, though the put order differs from the declaration order.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

import org.json.JSONArray;

/**
 * Holds only static members, so it is used without creating an instance.
 */
public class ConfigKey {
    /**
     * 盒子开关
     */
    public final static String BOX_SWITCH = "box_switch";
    /**
     * 社区h5开关
     */
    public final static String COMMUNITY_H5_CONFIG = "community_h5_config";
    /**
     * hippy config
     */
    public final static String COMMUNITY_HIPPY_CONFIG = "community_hippy_config_android";
    /**
     * hippy config 2
     */
    public final static String COMMUNITY_HIPPY_CONFIG2 = "community_hippy_config_android2";
    /**
     * hippy 预请求开关
     */
    public final static String COMMUNITY_HIPPY_PRE_REQUEST = "community_hippy_pre_request";
    /**
     * hippy 预初始化开关
     */
    public final static String COMMUNITY_HIPPY_PRE_INIT = "community_hippy_pre_init";
    /**
     * 插件更新开关
     */
    public final static String PLUGIN_UPDATE_CFG = "android_plugin_update_cfg";
    /**
     * 插件更新开关
     */
    public final static String PLUGIN_UPDATE_CFG_NEW = "android_plugin_update_cfg_new";
    /**
     * 首页弹窗开关
     */
    public final static String POPUP_WIN_SWITCH = "popup_win_switch";
    /**
     * 首页弹窗cd
     */
    public final static String POPUP_WIN_CD = "popup_win_cd";
    /**
     * 是否是刘海屏
     */
    public final static String ANDROID_HOLE_PHONE = "android_hole_phone";
    /**
     * 异形屏适配开关
     */
    public final static String ANDROID_NOTCH_ADAPTER_SWITCH = "Android_notch_adapter_switch";
    /**
     * 华为修复开关
     */
    public final static String HUAWEI_FIX_SWITCH = "huawei_fix_switch";
    /**
     * 皮肤更新开关
     */
    public final static String SKIN_UPDATE_CFG = "android_skin_update_cfg";
    /**
     * 回收杀进程开关
     */
    public final static String ANDROID_KILL_PROC_WHEN_EXIT_SWITCH = "android_kill_proc_when_exit_switch";
    /**
     * 防沉迷
     */
    public final static String ANTI_ADDICTION_SWITCH = "anti_addiction_switch";
    /**
     * 防沉迷定时时间
     */
    public final static String ANTI_ADDICTION_WATCH_TIME = "anti_addiction_watch_time";
    /**
     * UP主报备
     */
    public final static String ANCHOR_SUB_SWITCH = "anchor_sub_switch";
    /**
     * This is the one key without a description above it, but it is still put into collection
     * below like every other key.
     */
    public final static String FLOATWINDOW_SWITCH="floatwindow_switch";
    /**
     * 前台重新拉取房间信息开关
     */
    public final static String SHOULD_RECOVERY_SWITCH = "should_recovery_switch";
    /**
     * config列表
     */
    public static JSONArray collection = new JSONArray();

    static {
        // The static block runs once when the class is first loaded, so collection then lists each
        // key exactly once in this put order. A new key constant is missing from collection unless
        // a matching put is added here.
        collection.put(BOX_SWITCH);
        collection.put(COMMUNITY_HIPPY_CONFIG);
        collection.put(COMMUNITY_H5_CONFIG);
        collection.put(COMMUNITY_HIPPY_PRE_REQUEST);
        collection.put(PLUGIN_UPDATE_CFG);
        collection.put(PLUGIN_UPDATE_CFG_NEW);
        collection.put(POPUP_WIN_SWITCH);
        collection.put(ANDROID_HOLE_PHONE);
        // Its string starts with a capital A, unlike the other keys, so anything matching on the
        // key text must keep that exact case.
        collection.put(ANDROID_NOTCH_ADAPTER_SWITCH);
        collection.put(SKIN_UPDATE_CFG);
        collection.put(ANDROID_KILL_PROC_WHEN_EXIT_SWITCH);
        collection.put(POPUP_WIN_CD);
        collection.put(ANTI_ADDICTION_SWITCH);
        collection.put(ANTI_ADDICTION_WATCH_TIME);
        collection.put(ANCHOR_SUB_SWITCH);
        collection.put(COMMUNITY_HIPPY_PRE_INIT);
        collection.put(COMMUNITY_HIPPY_CONFIG2);
        collection.put(FLOATWINDOW_SWITCH);
        collection.put(HUAWEI_FIX_SWITCH);
        // The last put; collection is public, static and not final, so code elsewhere can still
        // add to it or replace it after this block.
        collection.put(SHOULD_RECOVERY_SWITCH);

    }

}
