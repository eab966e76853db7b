/*
 * Marks device-info ids found in the privacy id list while the user has not agreed to the privacy
 * strategy, and never supplies a value itself.
 */
package com.qq.e.comm.plugin.deviceinfo;

import android.text.TextUtils;
import android.util.Pair;

import com.qq.e.comm.managers.setting.GlobalSetting;

public class PrivacyDeviceInfoFilter extends DeviceInfoStrategy {

    @Override
    protected Pair<Boolean, Boolean> getDeviceInfoAllowance(int name, boolean encode) {
        Boolean deny = Boolean.FALSE;
        Boolean allow = Boolean.TRUE;

        // Once the user has agreed, this filter makes no decision and returns (FALSE, null).
        if (GlobalSetting.isAgreePrivacyStrategy()) {
            return new Pair<>(deny, null);
        }

        String privacyIds = PrivacyConfig.getInstance().getPrivacyIds();
        if (TextUtils.isEmpty(privacyIds)) {
            privacyIds = PrivacyConfig.getInstance().getDefaultPrivacyIds();
        }
        // Matching is by substring on the id list, so with ids "101,115" the ids 1 and 11 also
        // match.
        if (!TextUtils.isEmpty(privacyIds) && privacyIds.contains(String.valueOf(name))) {
            return new Pair<>(allow, deny);
        }

        return new Pair<>(deny, null);
    }

    @Override
    protected Pair<Boolean, Object> getDeviceInfoValue(int name, boolean encode) {
        Boolean deny = Boolean.FALSE;
        return new Pair<>(deny, null);
    }
}
