package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's response base (WeChat is another app; its SDK here is not served
 * by any registry under this package).
 */
public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = 1;
        int ERR_AUTH_DENIED = 2;
    }

    public int errCode;
}
