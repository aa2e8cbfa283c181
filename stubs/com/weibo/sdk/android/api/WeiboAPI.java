package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Stand-in for the Sina Weibo SDK's API base (the SDK is not served by any registry). Each call
 * is a real HTTP request to the Weibo service under the setting qpik.sdk.url (default: the local
 * stand-in server on 127.0.0.1), made off the UI thread; the listener hears the reply on the main
 * thread: onComplete with the body of a 200 reply, onError with any other reply, onIOException.
 */
public abstract class WeiboAPI {
    protected final Oauth2AccessToken token;

    protected WeiboAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    protected static String url(String path) {
        return System.getProperty("qpik.sdk.url", "http://127.0.0.1") + "/sina/" + path;
    }

    protected void request(final HttpUriRequest request, final RequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpResponse response = new DefaultHttpClient().execute(request);
                    final String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (response.getStatusLine().getStatusCode() == 200) {
                        main.post(() -> listener.onComplete(body));
                    } else {
                        main.post(() -> listener.onError(new WeiboException(body)));
                    }
                } catch (final IOException e) {
                    main.post(() -> listener.onIOException(e));
                }
            }
        }).start();
    }
}
