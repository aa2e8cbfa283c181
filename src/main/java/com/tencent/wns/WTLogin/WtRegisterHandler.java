/*
 * Implements the registration console by passing each call straight to the SDK's register service
 * from Oicq, keeping no state and doing no checks of its own. Only queryAccount and submitMobile
 * add the fixed app id; the other steps forward the caller's arguments and callback as given.
 * Results come back through the event callbacks the caller supplies, and setErrorListener installs
 * the service's error callback.
 */
package com.tencent.wns.WTLogin;

import com.tencent.wns.IWnsConsole;
import com.tencent.wns.oicq.Event;
import com.tencent.wns.oicq.Oicq;

public class WtRegisterHandler implements IWnsConsole.IWnsRegister {

	private static final long QQ_APPID = 549000910L;

	@Override
	public boolean queryAccount(String userAccount, int querySource,
			Event.RegisterEvent.OnQueryAccountFinished callBack) {
		return Oicq.getRegisterService().queryAccount(userAccount, querySource, QQ_APPID, callBack);
	}

	@Override
	public boolean submitMobile(String userAccount, String productId,
			String userPwd, int nAppId, int subAppId, int cryptType,
			Event.RegisterEvent.OnSubmitMobileFinished callback) {
		// QQ_APPID is inserted after productId, while the caller's nAppId and subAppId are passed
		// on as well.
		return Oicq.getRegisterService().submitMobile(userAccount, productId, QQ_APPID, userPwd, nAppId, subAppId, cryptType, callback);
	}

	@Override
	public boolean submitCheckMsg(String userAccount,
			Event.RegisterEvent.OnSubmitCheckMsgFinished callback) {
		return Oicq.getRegisterService().submitCheckMsg(userAccount, callback);
	}

	@Override
	public boolean resendDownloadMsg(Event.RegisterEvent.OnResendDownloadMsgFinished callback) {
		return Oicq.getRegisterService().resendDownloadMsg(callback);
	}

	@Override
	public boolean queryUploadMsgStatus( Event.RegisterEvent.OnQueryUploadMsgStatusFinished callback) {
		return Oicq.getRegisterService().queryUploadMsgStatus(callback);
	}

	@Override
	public boolean submitPassword(String account, String md5, String auth,
			int count, Event.RegisterEvent.OnSubmitPasswordFinished callback) {
		return Oicq.getRegisterService().submitPassword(account, md5, auth, count, callback);
	}

	@Override
	public void setErrorListener(Event.RegisterEvent.OnRegisterError onRegisterError) {
		Oicq.getRegisterService().setErrorListener(onRegisterError);
	}
}
