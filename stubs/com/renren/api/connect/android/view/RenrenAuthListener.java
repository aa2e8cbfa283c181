package com.renren.api.connect.android.view;

import android.os.Bundle;

import com.renren.api.connect.android.exception.RenrenAuthError;

/**
 * Stand-in for the Renren SDK's sign-in listener (the SDK is not served by any registry):
 * the results of Renren.authorize, on the main thread.
 */
public interface RenrenAuthListener {
    void onComplete(Bundle values);

    void onRenrenAuthError(RenrenAuthError renrenAuthError);

    void onCancelLogin();

    void onCancelAuth(Bundle values);
}
