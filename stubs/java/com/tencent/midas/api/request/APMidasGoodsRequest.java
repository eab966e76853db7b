/*
 * Stand-in for the billing SDK's goods purchase request (the SDK is outside code).
 */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest {
    public int tokenType;
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionType;
    public String sessionId;
    public String zoneId;
    public String pf;
    public String pfKey;
    public String acctType;
    public String goodsTokenUrl;
    public String saveValue;
    public boolean isCanChange;
}
