/*
 * Builds the string map of fields shared by reports: the package name, read once from the Context,
 * plus the account id, open id and network stack, read fresh from Config and NetworkStack on each
 * toMap call.
 */
package com.tencent.itop.httpdns.core.common;

import android.content.Context;

import com.tencent.itop.httpdns.base.NetworkStack;
import com.tencent.itop.httpdns.core.config.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Common fields of every report
 */
public final class ReportInfo {

    private final String packageName;

    public ReportInfo(Context context) {
        packageName = context.getPackageName();
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>(4);
        map.put("package", packageName);
        map.put("accountId", Config.getAccountId());
        map.put("openId", Config.getOpenId());
        // The stack value is stored as decimal text.
        map.put("netStack", String.valueOf(NetworkStack.getCurrent()));
        return map;
    }
}
