/*
 * Empties DnsCache on every broadcast it receives, whatever the intent's action.
 */
package com.tencent.itop.httpdns.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Clears the cache when the network changes: the answers were for the old network
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DnsCache.clearCache();
    }
}
