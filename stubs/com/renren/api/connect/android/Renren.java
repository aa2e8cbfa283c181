package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.view.RenrenAuthListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Stand-in for the Renren SDK's entry point (the SDK is not served by any registry). Sign-in is a
 * plain stand-in with no dialog: authorize signs in as the user named by the setting qpik.sdk.user
 * at the Renren service under the setting qpik.sdk.url (default: the local stand-in server on
 * 127.0.0.1) and keeps the session in SharedPreferences. AsyncRenren's calls go to that service.
 */
public class Renren {
    private static final String PREFS = "renren_session";

    private String accessToken;
    private long uid;

    public Renren(String apiKey, String secret, String appId, Context context) {
    }

    /** Restores the session kept by an earlier sign-in. */
    public void init(Context context) {
        accessToken = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("access_token", null);
        uid = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("uid", 0);
    }

    /** Signs in off the UI thread and reports on the main thread. */
    public void authorize(final Activity activity, final RenrenAuthListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    List<NameValuePair> form = new ArrayList<NameValuePair>();
                    form.add(new BasicNameValuePair("user", System.getProperty("qpik.sdk.user", "qpik")));
                    JSONObject reply = new JSONObject(call("oauth", new UrlEncodedFormEntity(form, "UTF-8")));
                    accessToken = reply.getString("access_token");
                    uid = reply.getLong("uid");
                    activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("access_token", accessToken)
                            .putLong("uid", uid).commit();
                    final Bundle values = new Bundle();
                    values.putString("access_token", accessToken);
                    main.post(() -> listener.onComplete(values));
                } catch (final Exception e) {
                    main.post(() -> listener.onRenrenAuthError(new RenrenAuthError(e.toString())));
                }
            }
        }).start();
    }

    public void logout(Context context) {
        accessToken = null;
        uid = 0;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public long getCurrentUid() {
        return uid;
    }

    String getAccessToken() {
        return accessToken;
    }

    /** POSTs to a method of the Renren service: the body of a 200 reply, else a RenrenError. */
    String call(String method, HttpEntity entity) throws IOException, RenrenError {
        HttpPost post = new HttpPost(System.getProperty("qpik.sdk.url", "http://127.0.0.1") + "/renren/" + method);
        post.setEntity(entity);
        HttpResponse response = new DefaultHttpClient().execute(post);
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        if (response.getStatusLine().getStatusCode() != 200) {
            throw new RenrenError(body);
        }
        return body;
    }
}
