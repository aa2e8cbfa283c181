package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's event handler (WeChat is another app; its SDK here is not served
 * by any registry under this package).
 */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
