/*
 * Hex-string decoder: each pair of characters is parsed as one base-16 byte.
 */
package com.belmeno.tgpatask.transceivertool.util;

public class NetUtil {

    /**
     * Converts a hex string such as "0a1b" into its bytes. A trailing odd digit is ignored, and a
     * non-hex digit throws NumberFormatException.
     */
    public static byte[] generateBytesFromString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // For example, "ff" parses to 255, and the cast wraps it to the byte -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
