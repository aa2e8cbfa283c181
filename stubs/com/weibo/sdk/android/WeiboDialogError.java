package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's sign-in dialog error (the SDK is not served by any registry).
 */
public class WeiboDialogError extends Exception {
    public WeiboDialogError(String message) {
        super(message);
    }
}
