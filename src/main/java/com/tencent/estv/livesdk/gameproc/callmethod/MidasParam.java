/*
 * Plain public-field holder with no logic; isV3 defaults to false.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

/**
 * Login values the payment needs, read from the sign-in SDK.
 */
public class MidasParam {
    public String openId;
    public String openKey;
    public String pf;
    public String pfKey;
    public boolean isV3;
}
