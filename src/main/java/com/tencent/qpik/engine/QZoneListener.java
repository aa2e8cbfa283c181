/*
 * Callbacks reporting a QZone share as in progress, succeeded or failed.
 */
package com.tencent.qpik.engine;

public interface QZoneListener {
	public void onQZoneShareSucceed();

	public void onQZoneShareFail();
	
	public void onQZoneShareDoing();
}
