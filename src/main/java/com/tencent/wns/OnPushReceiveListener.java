/*
 * Receives raw push payloads and the boolean push-registration outcome.
 */
package com.tencent.wns;

public interface OnPushReceiveListener {
	
	static final int PUSH_APP_OFF = 0;
	static final int PUSH_APP_ON = 1;
	
	void onPushReceived(byte[] jceByte);
	void onPushRegisterResult(boolean result);
}
