/*
 * Answers, for a numeric device-info id, whether a value is available and which value to return,
 * as pairs whose first element is TRUE when a case matched and FALSE, with a null second element,
 * otherwise. Both overridden methods first ask DeviceInfoProvider. Only when the provider gives
 * nothing and the SDK version code is at least 260 do they fall back to the DeviceInfoSetting from
 * GlobalSetting, which may hold an externally set value or a per-id enable flag. Some ids are
 * recognised only from version code 240 or 250 upward. Fallback decisions are reported through
 * StatTracer while PrivacyConfig is enabled.
 */
package com.qq.e.comm.plugin.deviceinfo;

import android.text.TextUtils;
import android.util.Pair;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.DeviceInfoSetting;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.plugin.device.DeviceInfoEncoder;
import com.qq.e.comm.plugin.util.DeviceInfoProvider;
import com.qq.e.comm.plugin.stat.StatEventDetail;
import com.qq.e.comm.plugin.stat.StatEventTarget;
import com.qq.e.comm.plugin.stat.StatTracer;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoFilter extends DeviceInfoStrategy {

    /**
     * Returns (TRUE, FALSE) when the provider has a non-empty value for ids 101 or 115, for 110 or
     * 104 from version code 240, or for 117 from 250; every other case, including a null provider,
     * gives (FALSE, null). Example: id 110 with a device id present but version code 230 gives
     * (FALSE, null).
     */
    private Pair<Boolean, Boolean> hasDeviceInfo(int name) {
        Boolean deny = Boolean.FALSE;
        Boolean allow = Boolean.TRUE;

        if (DeviceInfoProvider.getInstance() == null) {
            return new Pair<>(deny, null);
        }

        if (name == 101 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getImei())) {
            return new Pair<>(allow, deny);
        }

        if (SDKStatus.getSDKVersionCode() >= 240 && name == 110 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getDeviceId())) {
            return new Pair<>(allow, deny);
        }

        if (name == 115 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getAndroidId())) {
            return new Pair<>(allow, deny);
        }

        if (SDKStatus.getSDKVersionCode() >= 240 && name == 104 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getImsi())) {
            return new Pair<>(allow, deny);
        }

        if (SDKStatus.getSDKVersionCode() >= 250 && name == 117 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getBuildModel())) {
            return new Pair<>(allow, deny);
        }

        return new Pair<>(deny, null);
    }

    /**
     * Callers pass 80104 from getDeviceInfoAllowance and 80105 from getDeviceInfoValue; no event
     * is sent while PrivacyConfig is disabled.
     */
    private void reportEvent(int propertyId, int devName) {
        if (!PrivacyConfig.getInstance().isEnabled()) {
            return;
        }
        StatTracer.trackEvent(propertyId, devName, new StatEventTarget(), new StatEventDetail());
    }

    /**
     * Dereferences DeviceInfoProvider.getInstance() without a null check, so the caller must test
     * it first, as getDeviceInfoValue does. Ids 1, 2, 305, 309, 310 and 117 come back raw, while
     * 101, 115, 110 and 104 go through DeviceInfoEncoder when encode is true.
     */
    private Pair<Boolean, Object> getDeviceInfo(int name, boolean encode) {
        if (name == 2 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getTaid())) {
            return new Pair<>(Boolean.TRUE, DeviceInfoProvider.getInstance().getTaid());
        }

        if (name == 1 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getOaid())) {
            return new Pair<>(Boolean.TRUE, DeviceInfoProvider.getInstance().getOaid());
        }

        if (name == 309 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getLat())) {
            return new Pair<>(Boolean.TRUE, DeviceInfoProvider.getInstance().getLat());
        }

        if (name == 310 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getLng())) {
            return new Pair<>(Boolean.TRUE, DeviceInfoProvider.getInstance().getLng());
        }

        if (name == 305 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getOperator())) {
            return new Pair<>(Boolean.TRUE, DeviceInfoProvider.getInstance().getOperator());
        }

        if (name == 101 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getImei())) {
            return new Pair<>(Boolean.TRUE, encode ? DeviceInfoEncoder.encodeId(DeviceInfoProvider.getInstance().getImei()) : DeviceInfoProvider.getInstance().getImei());
        }

        if (name == 115 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getAndroidId())) {
            return new Pair<>(Boolean.TRUE, encode ? DeviceInfoEncoder.encodeAndroidId(DeviceInfoProvider.getInstance().getAndroidId()) : DeviceInfoProvider.getInstance().getAndroidId());
        }

        if (SDKStatus.getSDKVersionCode() >= 240 && name == 110 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getDeviceId())) {
            return new Pair<>(Boolean.TRUE, encode ? DeviceInfoEncoder.encodeId(DeviceInfoProvider.getInstance().getDeviceId()) : DeviceInfoProvider.getInstance().getDeviceId());
        }

        if (SDKStatus.getSDKVersionCode() >= 240 && name == 104 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getImsi())) {
            return new Pair<>(Boolean.TRUE, encode ? DeviceInfoEncoder.encodeId(DeviceInfoProvider.getInstance().getImsi()) : DeviceInfoProvider.getInstance().getImsi());
        }

        if (SDKStatus.getSDKVersionCode() >= 250 && name == 117 && !TextUtils.isEmpty(DeviceInfoProvider.getInstance().getBuildModel())) {
            return new Pair<>(Boolean.TRUE, DeviceInfoProvider.getInstance().getBuildModel());
        }
        return new Pair<>(Boolean.FALSE, null);
    }

    @Override
    protected Pair<Boolean, Boolean> getDeviceInfoAllowance(int devName, boolean encode) {
        Boolean deny = Boolean.FALSE;
        Boolean allow = Boolean.TRUE;

        Pair<Boolean, Boolean> result = hasDeviceInfo(devName);
        // Only a provider match, which is always (TRUE, FALSE), is returned here; a (FALSE, null)
        // miss falls through to the setting checks.
        if (result != null && result.first != null && result.first && result.second != null) {
            return result;
        }

        // Below version code 260 there is no fallback to GlobalSetting.
        if (SDKStatus.getSDKVersionCode() < 260) {
            return new Pair<>(deny, null);
        }

        DeviceInfoSetting deviceInfoSetting = GlobalSetting.getDeviceInfoSetting();
        if (deviceInfoSetting == null) {
            return new Pair<>(deny, null);
        }

        Object value = deviceInfoSetting.getDeviceInfoValue(devName);
        if (value != null) {
            // 该参数有外部设置的值
            return new Pair<>(allow, deny);
        }

        ConcurrentHashMap<Integer, Boolean> configs = deviceInfoSetting.getDeviceInfoConfig();
        if (configs == null) {
            return new Pair<>(deny, null);
        }

        // ConcurrentHashMap cannot hold null values, so a null enable means the entry was removed
        // between containsKey and get.
        if (configs.containsKey(devName)) {
            Boolean enable = configs.get(devName);
            if (enable == null) {
                return new Pair<>(deny, null);
            }

            // Only an explicit FALSE flag yields (TRUE, FALSE) and reports 80104; a TRUE flag or
            // an absent key falls through to (FALSE, null).
            if (!enable) {
                reportEvent(80104, devName);
                return new Pair<>(allow, deny);
            }
        }

        return new Pair<>(deny, null);
    }

    @Override
    protected Pair<Boolean, Object> getDeviceInfoValue(int devName, boolean encode) {
        Boolean deny = Boolean.FALSE;
        Boolean allow = Boolean.TRUE;

        // Provider values take priority over externally set ones; a null provider skips straight
        // to the setting lookup.
        if (DeviceInfoProvider.getInstance() != null) {
            Pair<Boolean, Object> result = getDeviceInfo(devName, encode);
            if (result != null && result.first != null && result.first) {
                return result;
            }
        }

        if (SDKStatus.getSDKVersionCode() < 260) {
            return new Pair<>(deny, null);
        }

        DeviceInfoSetting deviceInfoSetting = GlobalSetting.getDeviceInfoSetting();
        if (deviceInfoSetting != null && deviceInfoSetting.getDeviceInfoValue(devName) != null) {
            // The 80105 event is reported whenever an external value exists, including the default
            // sentinel checked below.
            reportEvent(80105, devName);
            Object value = deviceInfoSetting.getDeviceInfoValue(devName);
            // The sentinel string yields (TRUE, null), the same shape as a value that
            // encodeDeviceInfo cannot encode.
            if (value != null && value.equals("tangramDeviceDefault")) {
                return new Pair<>(allow, null);
            }

            Object result = null;
            if (encode) {
                // 只有字符串值才会被编码，其它类型返回 null
                if (value instanceof String) {
                    // Example: with encode true, a String value for id 307 goes through
                    // encodeValue, but id 309 has no case in encodeDeviceInfo, so the result is
                    // (TRUE, null).
                    result = encodeDeviceInfo(devName, (String) value);
                }
            } else {
                result = value;
            }
            return new Pair<>(allow, result);
        }

        return new Pair<>(deny, null);
    }

    /**
     * Empty input and any id outside 101–112, 115 and 307 give null.
     */
    private String encodeDeviceInfo(int devName, String value) {
        String result = null;
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        switch (devName) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
                result = DeviceInfoEncoder.encodeId(value);
                break;
            case 307:
                result = DeviceInfoEncoder.encodeValue(value);
                break;
            case 115:
                result = DeviceInfoEncoder.encodeAndroidId(value);
                break;
            default:
                break;
        }
        return result;
    }
}
