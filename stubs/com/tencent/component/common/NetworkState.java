package com.tencent.component.common;

import android.content.Context;

/**
 * Stand-in for the QZone upload SDK's network-state holder (the SDK is not served by any
 * registry): keeps the application context it is given.
 */
public class NetworkState {
    private static NetworkState instance;

    private Context context;

    public static synchronized NetworkState g() {
        if (instance == null) {
            instance = new NetworkState();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
