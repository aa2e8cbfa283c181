/*
 * Callbacks for a share that is in progress, succeeded or failed.
 */
package com.tencent.qpik.engine;

public interface TWeiboListener {
	public void onTWeiboShareSucceed();

	public void onTWeiboShareFail();
	
	public void onTWeiboShareDoing();
}
