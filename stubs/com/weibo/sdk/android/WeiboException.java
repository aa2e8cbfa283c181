package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's API error (the SDK is not served by any registry): the reply
 * of the service to a failed request.
 */
public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
