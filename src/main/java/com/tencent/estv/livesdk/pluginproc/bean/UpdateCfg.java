/*
 * Gson target for one file's update entry; toString prints all three fields.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

/**
 * Remote update config of a file: where to download it, its SHA-256 (hex) and its version.
 */
public class UpdateCfg {
    public String url;
    public String hash;
    public long ver;

    @Override
    public String toString() {
        return "UpdateCfg{url=" + url + ", hash=" + hash + ", ver=" + ver + "}";
    }
}
