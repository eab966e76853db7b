/*
 * Reads the privacy settings from the ad manager's settings store on every call, so later changes
 * sent by the server are picked up, and offers a fixed fallback list of ids.
 */
package com.qq.e.comm.plugin.deviceinfo;

import com.qq.e.comm.managers.GDTADManager;

/**
 * Privacy settings sent by the control server: whether privacy events are tracked
 * ("privacy_config_enable" 1) and the comma-separated device-info codes held back until the
 * privacy strategy is agreed ("privacy_ids").
 */
public class PrivacyConfig {
    private static final PrivacyConfig INSTANCE = new PrivacyConfig();

    /**
     * Used when the server sends no list: IMEI, IMSI, device id and Android id.
     */
    private static final String DEFAULT_PRIVACY_IDS = "101,104,110,115";

    public static PrivacyConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        // A missing setting reads as 0, so tracking stays off unless the server sends exactly 1.
        return GDTADManager.getInstance().getSM().getInteger("privacy_config_enable", 0) == 1;
    }

    public String getPrivacyIds() {
        // The raw comma-separated string is returned; splitting it is left to the caller.
        return GDTADManager.getInstance().getSM().getString("privacy_ids");
    }

    public String getDefaultPrivacyIds() {
        return DEFAULT_PRIVACY_IDS;
    }
}
