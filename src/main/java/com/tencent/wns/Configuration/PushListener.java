/*
 * Declares a single no-argument callback, onMessagePush, returning nothing.
 */
package com.tencent.wns.Configuration;

public interface PushListener {

    public void onMessagePush();
}
