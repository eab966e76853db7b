/*
 * Stand-in for the ad SDK's device-info encoder (ad services are not rebuilt): ids and values are sent
 * as the lower-case hex MD5 of their text.
 */
package com.qq.e.comm.plugin.device;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DeviceInfoEncoder {
    public static String encodeId(String id) {
        return md5(id);
    }

    public static String encodeAndroidId(String androidId) {
        return md5(androidId);
    }

    public static String encodeValue(String value) {
        return md5(value);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
