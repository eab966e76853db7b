/*
 * Stand-in for the WeChat open SDK (outside code): the base of every request.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;
}
