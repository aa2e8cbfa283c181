/*
 * Callbacks WnsEngineManager uses to report whether a login succeeded.
 */
package com.tencent.qpik.engine;

public interface WnsLoginListener {
    void onLoginSucceed();
    void onLoginFailed(int arg0);
}
