package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the WeChat SDK's factory (WeChat is another app; its SDK here is not served by any
 * registry under this package). WeChat itself is a plain stand-in: whether it is installed and the
 * API level it supports come from the settings qpik.wechat.installed (default false) and
 * qpik.wechat.api (default 0x21020001); sendReq hands the message to package com.tencent.mm by an
 * Intent with action ACTION_SEND and the extras scene, transaction, image and thumb.
 */
public class WXAPIFactory {
    public static final String ACTION_SEND = "com.tencent.mm.SEND_MESSAGE";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            private String registeredAppId;

            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return true;
            }

            public boolean isWXAppInstalled() {
                return Boolean.getBoolean("qpik.wechat.installed");
            }

            public int getWXAppSupportAPI() {
                return Integer.getInteger("qpik.wechat.api", 0x21020001);
            }

            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
                    return false;
                }
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                Intent intent = new Intent(ACTION_SEND).setPackage("com.tencent.mm")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appid", registeredAppId)
                        .putExtra("scene", send.scene)
                        .putExtra("transaction", send.transaction)
                        .putExtra("thumb", send.message.thumbData);
                if (send.message.mediaObject instanceof WXImageObject) {
                    intent.putExtra("image", ((WXImageObject) send.message.mediaObject).imageData);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
