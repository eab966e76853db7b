package com.qq.e.comm.plugin.deviceinfo;

import android.util.Pair;

/**
 * One filter in the device-info decision chain. In each Pair, first TRUE means this filter made a
 * decision and second holds it; (FALSE, null) leaves the decision to the next filter.
 */
public abstract class DeviceInfoStrategy {

    /**
     * Whether the device-info code may be collected: second TRUE allows, FALSE denies.
     */
    protected abstract Pair<Boolean, Boolean> getDeviceInfoAllowance(int devName, boolean encode);

    /**
     * The value for the device-info code, encoded when encode is set.
     */
    protected abstract Pair<Boolean, Object> getDeviceInfoValue(int devName, boolean encode);
}
