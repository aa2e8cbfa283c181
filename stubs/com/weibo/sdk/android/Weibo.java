package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's app registration (the SDK is not served by any registry):
 * keeps the app key the app signs in with.
 */
public class Weibo {
    private static Weibo instance;

    public final String appKey;

    private Weibo(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null) {
            instance = new Weibo(appKey);
        }
        return instance;
    }
}
