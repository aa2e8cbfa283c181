package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API (WeChat is another app; its SDK here is not served by any
 * registry under this package). WXAPIFactory makes the one implementation.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
