/*
 * Static core of host resolution. initCore saves the application context, registers a connectivity
 * receiver and sets the account and network stack in Config. init and initWithTdm then set up
 * Reporter with different arguments. resolveHost runs a HostResolveTask on the calling thread,
 * reports its result, and returns the two-element IP pair. It blocks for up to the configured
 * timeout.
 */
package com.tencent.itop.httpdns.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.itop.httpdns.base.log.Logger;
import com.tencent.itop.httpdns.base.report.Reporter;
import com.tencent.itop.httpdns.core.common.ReportInfo;
import com.tencent.itop.httpdns.core.config.Config;

import java.util.HashMap;
import java.util.Map;

public final class HttpDnsManager {

    /**
     * Set after setup, but resolveHost checks appContext, not this flag, to decide whether init
     * has happened.
     */
    public static volatile boolean initialized = false;

    private static Context appContext = null;

    public static void init(Context context, String accountId, boolean isDebug, int netStack) {
        initCore(context, accountId, isDebug, netStack);

        Reporter.init(1, -1);
        initialized = true;
    }

    public static void initWithTdm(Context context, String accountId, boolean isDebug, int netStack, int tdmValue) {
        initCore(context, accountId, isDebug, netStack);

        Reporter.init(2, tdmValue);
        initialized = true;
    }

    private static void initCore(Context context, String accountId, boolean isDebug, int netStack) {
        if (context != null) {
            Context previous = appContext;
            appContext = context.getApplicationContext();
            //注册广播接收器
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver is registered only when the application context changes, so repeated
            // init calls with the same context don't add duplicate receivers.
            if (appContext != previous) {
                appContext.registerReceiver(new NetworkChangeReceiver(), filter);
            }
        }

        if (isDebug) {
            Logger.setLogLevel(Log.DEBUG);
        }

        Config.setAccountId(accountId);
        Config.setNetworkStack(netStack);
    }

    public static void setOpenId(String openId) {
        Config.setOpenId(openId);
    }

    public static String[] resolveHost(String domain) {
        String[] emptyResult = new String[]{"0", "0"};
        // A missing context means init hasn't run; both this case and an empty domain return
        // {"0","0"} without a lookup.
        if (appContext == null || TextUtils.isEmpty(domain)) {
            return emptyResult;
        }

        try {
            HostResolveTask task = new HostResolveTask(domain.trim());
            // Runs on the caller's thread; any Throwable from the lookup or the report falls
            // through to the empty result.
            task.run();
            reportLookup(task.buildReport());
            return task.getIps();
        } catch (Throwable t) {
            // 解析出错时返回默认结果
        }
        return emptyResult;
    }

    private static void reportLookup(Map<String, String> reportMap) {
        // 调用未初始化
        if (appContext == null) {
            return;
        }

        if (reportMap == null) {
            reportMap = new HashMap<>();
        }
        // putAll lets the device and environment fields from ReportInfo overwrite task fields that
        // share the same key before the map is logged and sent.
        reportMap.putAll(new ReportInfo(appContext).toMap());
        for (Map.Entry<String, String> entry : reportMap.entrySet()) {
            Logger.log("%s: %s", entry.getKey(), entry.getValue());
        }
        Reporter.report("MSDKGetHostByName", reportMap);
    }

}
