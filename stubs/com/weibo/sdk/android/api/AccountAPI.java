package com.weibo.sdk.android.api;

import android.net.Uri;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.apache.http.client.methods.HttpGet;

/**
 * Stand-in for the Sina Weibo SDK's account API (the SDK is not served by any registry).
 */
public class AccountAPI extends WeiboAPI {
    public AccountAPI(Oauth2AccessToken token) {
        super(token);
    }

    /** Replies {"uid": the signed-in user's id}. */
    public void getUid(RequestListener listener) {
        request(new HttpGet(url("account/get_uid.json?access_token=" + Uri.encode(token.getToken()))), listener);
    }
}
