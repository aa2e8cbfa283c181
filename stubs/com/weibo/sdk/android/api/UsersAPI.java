package com.weibo.sdk.android.api;

import android.net.Uri;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.apache.http.client.methods.HttpGet;

/**
 * Stand-in for the Sina Weibo SDK's users API (the SDK is not served by any registry).
 */
public class UsersAPI extends WeiboAPI {
    public UsersAPI(Oauth2AccessToken token) {
        super(token);
    }

    /** Replies {"id": uid, "screen_name": the user's name}. */
    public void show(long uid, RequestListener listener) {
        request(new HttpGet(url("users/show.json?access_token=" + Uri.encode(token.getToken()) + "&uid=" + uid)),
                listener);
    }
}
