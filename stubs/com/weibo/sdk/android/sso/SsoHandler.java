package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Stand-in for the Sina Weibo SDK's single sign-on (the SDK is not served by any registry). Sign-in
 * is a plain stand-in with no Weibo app and no dialog: authorize signs in as the user named by the
 * setting qpik.sdk.user at the Weibo service under qpik.sdk.url (default: the local stand-in server
 * on 127.0.0.1) and hands the token to the listener on the main thread.
 */
public class SsoHandler {
    private final Weibo weibo;

    public SsoHandler(Activity activity, Weibo weibo) {
        this.weibo = weibo;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpPost post = new HttpPost(System.getProperty("qpik.sdk.url", "http://127.0.0.1")
                            + "/sina/oauth?client_id=" + Uri.encode(weibo.appKey)
                            + "&user=" + Uri.encode(System.getProperty("qpik.sdk.user", "qpik")));
                    HttpResponse response = new DefaultHttpClient().execute(post);
                    String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (response.getStatusLine().getStatusCode() != 200) {
                        throw new WeiboException(body);
                    }
                    JSONObject reply = new JSONObject(body);
                    final Bundle values = new Bundle();
                    values.putString("access_token", reply.getString("access_token"));
                    values.putString("expires_in", reply.getString("expires_in"));
                    main.post(() -> listener.onComplete(values));
                } catch (final Exception e) {
                    main.post(() -> listener.onWeiboException(new WeiboException(e.getMessage())));
                }
            }
        }).start();
    }

    /** No other app is started for sign-in, so no result comes back to hand on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
