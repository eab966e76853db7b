/*
 * Public entry point for host-name resolution. It forwards setup and lookups to the static
 * HttpDnsManager and logs each call. One of the two init methods must run before getAddrByName can
 * return anything other than "0;0".
 */
package com.tencent.itop.httpdns;

import android.content.Context;

import com.tencent.itop.httpdns.base.log.ILogNode;
import com.tencent.itop.httpdns.base.log.Logger;
import com.tencent.itop.httpdns.core.HttpDnsManager;

/**
 * 对外提供的解析入口
 */
public class Resolver {

    private static volatile Resolver sInstance = null;

    private Resolver() {
    }

    public static Resolver getInstance() {

        // Double-checked locking; sInstance is volatile so another thread never sees a half-built
        // object.
        if (null == sInstance) {
            synchronized (Resolver.class) {
                if (null == sInstance) {
                    sInstance = new Resolver();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context, String accountId, int networkStack, boolean debug) {
        Logger.log("Resolver.init(%s, %d, %b) called.", accountId, networkStack, debug);
        HttpDnsManager.init(context, accountId, debug, networkStack);
    }

    public void setOpenId(String openId) {
        Logger.log("Resolver.setOpenId(%s) called.", openId);
        HttpDnsManager.setOpenId(openId);
    }

    public void addLogNode(ILogNode node) {
        Logger.addLogNode(node);
    }

    public String getAddrByName(String domain) {
        Logger.log("Resolver.getAddrByName(%s) called.", domain);
        String[] arr = HttpDnsManager.resolveHost(domain);
        // Any result without exactly two elements, including null, becomes "0;0", matching the
        // manager's own empty result.
        if (arr == null || 2 != arr.length) {
            return "0;0";
        } else {
            // The two entries are joined by ';'; an unresolved pair {"0","0"} therefore gives
            // "0;0" as well.
            return arr[0] + ";" + arr[1];
        }
    }

    /**
     * 带TDM 参数
     */
    public void initWithTDM(Context context, String accountId, int netStack, boolean debug, int tdmValue) {
        Logger.log("Resolver.initWithTDM(%s, %d, %b, %d) called.", accountId, netStack, debug, tdmValue);
        HttpDnsManager.initWithTdm(context, accountId, debug, netStack, tdmValue);
    }
}
