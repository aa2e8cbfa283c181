/*
 * Callback through which a speed test reports its testing state.
 */
package com.tencent.wns.Configuration;

public interface ISpeedTestCallback {
	
	void speedTestComplete(boolean isTesting);
}
