/*
 * Builds the request signature as a hex SHA-256 digest over the joined parts; errors are logged
 * and an empty token is returned.
 */
package com.tencent.estv.livesdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Request signature: SHA-256 (lower-case hex) of path + query + body + secret key. The server
 * computes the same over what it received, so any change on the way breaks it.
 */
public class TGASHA256EncryptUtil {

    public static String getToken(String path, String query, String body, String secretKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Plain concatenation with no separators, so the parts must come in the server's
            // order, and a null part is hashed as the text null.
            byte[] hash = digest.digest((path + query + body + secretKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            L.e("TGASHA256EncryptUtil", "getToken error : " + e.getMessage());
            return "";
        }
    }
}
