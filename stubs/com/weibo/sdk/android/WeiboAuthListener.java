package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Stand-in for the Sina Weibo SDK's sign-in listener (the SDK is not served by any registry).
 * onComplete's Bundle holds "access_token" and "expires_in" (seconds) as Strings.
 */
public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onError(WeiboDialogError e);

    void onCancel();
}
