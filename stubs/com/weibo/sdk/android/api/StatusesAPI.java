package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;

import org.apache.http.Consts;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Stand-in for the Sina Weibo SDK's statuses API (the SDK is not served by any registry).
 */
public class StatusesAPI extends WeiboAPI {
    public StatusesAPI(Oauth2AccessToken token) {
        super(token);
    }

    /** Posts a status with a picture; lat and lon may be null. */
    public void upload(String content, String file, String lat, String lon, RequestListener listener) {
        ContentType text = ContentType.create("text/plain", Consts.UTF_8);
        MultipartEntityBuilder form = MultipartEntityBuilder.create();
        form.addTextBody("access_token", token.getToken());
        form.addTextBody("status", content, text);
        form.addBinaryBody("pic", new File(file));
        if (lat != null && lon != null) {
            form.addTextBody("lat", lat);
            form.addTextBody("long", lon);
        }
        HttpPost post = new HttpPost(url("statuses/upload.json"));
        post.setEntity(form.build());
        request(post, listener);
    }
}
