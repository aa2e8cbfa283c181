package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's send-message request (WeChat is another app; its SDK here is not
 * served by any registry under this package).
 */
public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
