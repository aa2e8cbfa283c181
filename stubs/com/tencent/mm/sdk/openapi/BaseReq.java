package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's request base (WeChat is another app; its SDK here is not served
 * by any registry under this package).
 */
public abstract class BaseReq {
    public String transaction;
}
