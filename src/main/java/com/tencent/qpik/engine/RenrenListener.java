/*
 * Callbacks that report a Renren sign-in result and a share's progress, success or failure.
 */
package com.tencent.qpik.engine;

public interface RenrenListener {
	public void onRenrenAuthorizeSucceed();

	public void onRenrenAuthorizeFail();
	
	public void onRenrenShareSucceed();
	
	public void onRenrenShareFail();
	
	public void onRenrenShareDoing();
}
