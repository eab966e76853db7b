/*
 * Maps numeric environment ids to constants and builds each environment's host setting key from
 * its constant name.
 */
package com.tencent.estv.livesdk;

/**
 * Server environments. The host URL of each one is a setting: the system property
 * "estv.host.<name>" (e.g. estv.host.RELEASE), read on every call.
 */
public enum Environment {
    RELEASE(0),
    INNER_TEST(1);

    public final int ID;

    Environment(int id) {
        ID = id;
    }

    /**
     * Unknown ids give RELEASE.
     */
    public static Environment getEnv(int id) {
        // Linear scan: getEnv(1) gives INNER_TEST, and getEnv(7) falls through to the default.
        for (Environment env : values()) {
            if (env.ID == id) {
                return env;
            }
        }
        return RELEASE;
    }

    public String getHttpIP() {
        // The key comes from name(), so renaming a constant changes which property is read.
        return System.getProperty("estv.host." + name(), "");
    }
}
