/*
 * Drives an account registration sequence through Oicq.Helper. Each request method stores the
 * caller's handler in its own field, logs, and starts the helper call. The on* methods are called
 * later with results and pass them to whichever handler was stored last. The submitMobile handler
 * receives several different follow-ups: download message, upload message, image or URL. A
 * separate listener, set through setErrorListener, receives onRegError. Handlers stay stored
 * across calls; only the check-message handler is cleared after it fires.
 */
package com.tencent.wns.oicq;

import com.tencent.wns.Tools.WNSLog;

public class Register {

	public static final String TAG = Register.class.getName();
	
	//注册中用到的回调对象
	private com.tencent.wns.oicq.Event.RegisterEvent.OnQueryAccountFinished 		queryAccountFinished_EventHandler;
	private com.tencent.wns.oicq.Event.RegisterEvent.OnSubmitMobileFinished 		submitMobileFinished_EventHandler;
	private com.tencent.wns.oicq.Event.RegisterEvent.OnSubmitCheckMsgFinished 		submitCheckMsgFinished_EventHandler;
	private com.tencent.wns.oicq.Event.RegisterEvent.OnResendDownloadMsgFinished 	resendDownloadMsgFinished_EventHandler;
	private com.tencent.wns.oicq.Event.RegisterEvent.OnQueryUploadMsgStatusFinished queryUploadMsgStatusFinished_EventHandler;
	private com.tencent.wns.oicq.Event.RegisterEvent.OnSubmitPasswordFinished 		submitPasswordFinished_EventHandler;
	private com.tencent.wns.oicq.Event.RegisterEvent.OnRegisterError 				registerError_EventHandler;
	
	/**
	 * Returns true only when the helper returns -1001; any other code gives false, and the handler
	 * stays stored either way.
	 */
	public boolean queryAccount(String userAccount, int type, long appid, Event.RegisterEvent.OnQueryAccountFinished handler) {
		this.queryAccountFinished_EventHandler = handler;
		WNSLog.i(TAG, "BEGIN REG(1) QueryAccount <" + userAccount + "> , with TYPE = " + type);
		// getBytes() uses the platform default charset, and a null userAccount throws
		// NullPointerException before the helper is reached.
		return (-1001==Oicq.Helper.RegQueryAccount(type, userAccount.getBytes(), appid));
	}
	public boolean submitMobile(String mobile, String manufacturer, long appId, String version, int code, int lcid, int flag, Event.RegisterEvent.OnSubmitMobileFinished handler) {
		this.submitMobileFinished_EventHandler = handler;
		WNSLog.i(TAG, "BEGIN REG(2) SubmitMobile <" + mobile + ">");
		// Unlike the other requests, success here is a return of 0, not -1001.
		return (0==Oicq.Helper.RegSubmitMobile(mobile.getBytes(), manufacturer.getBytes(), version.getBytes(), code, lcid, flag, appId));
	}
	public boolean submitCheckMsg(String pin, Event.RegisterEvent.OnSubmitCheckMsgFinished handler) {
		this.submitCheckMsgFinished_EventHandler = handler;
		WNSLog.i(TAG, "BEGIN REG(3) SubmitCheckMsg <" + pin + ">");
		return (-1001==Oicq.Helper.RegSubmitMsgChk(pin));
	}
	public boolean resendDownloadMsg(Event.RegisterEvent.OnResendDownloadMsgFinished handler) {
		this.resendDownloadMsgFinished_EventHandler = handler;
		WNSLog.i(TAG, "BEGIN REG(2.5) ResendDownMsg");
		return (-1001==Oicq.Helper.RegRequestServerResendMsg());
	}
	public boolean queryUploadMsgStatus(Event.RegisterEvent.OnQueryUploadMsgStatusFinished handler) {
		this.queryUploadMsgStatusFinished_EventHandler = handler;
		WNSLog.i(TAG, "BEGIN REG(2.5) QueryUpMsgStatus");
		return (-1001==Oicq.Helper.RegQueryClientSendedMsgStatus());
	}
	public boolean submitPassword(String msg, String cgiMsg, String password, int type, Event.RegisterEvent.OnSubmitPasswordFinished handler) {
		this.submitPasswordFinished_EventHandler = handler;
		WNSLog.i(TAG, "BEGIN REG(4) SubmitPassword, with type = " + type + " & msg = " + msg);
		return (-1001==Oicq.Helper.RegGetAccount(msg, cgiMsg, password, type));
	}
	public void setErrorListener(Event.RegisterEvent.OnRegisterError handler) {
		WNSLog.d(TAG, "REG(0) Error Handler settled.");
		this.registerError_EventHandler = handler;
	}

	/**
	 * Handles one of the follow-ups to submitMobile; the value logged as ret is passed on as
	 * leftTime.
	 */
	public void onRegCheckDownloadMsg(int leftTime, String downMsg) {
		WNSLog.i(TAG, "END REG(2) SubmitMobile : Need DownMsg, with ret = " + leftTime + " & MSG = " + downMsg);
		if(submitMobileFinished_EventHandler!=null) {
			submitMobileFinished_EventHandler.onCheckDownloadMsg(leftTime, downMsg);
		}
	}
	/**
	 * Goes only to the listener from setErrorListener, never to the per-request handlers.
	 */
	public void onRegError(int errCode) {
		WNSLog.i(TAG, "WARN : REG(0) Registry Get Error, code = " + errCode);
		if(this.registerError_EventHandler!=null) {
			this.registerError_EventHandler.onRegisterError(errCode);
		}
	}
	/**
	 * A ret of 0 becomes succeed=true. The handler is cleared after one delivery, so a second
	 * callback without a new submitCheckMsg only logs.
	 */
	public void onRegSubmitMsgChk(int ret) {
		boolean succeed = (0==ret);
		WNSLog.i(TAG, "END REG(3) SubmitCheckMsg , with ret = " + ret);
		if(submitCheckMsgFinished_EventHandler!=null) {
			submitCheckMsgFinished_EventHandler.onSubmitCheckMsg(succeed, ret);
			submitCheckMsgFinished_EventHandler = null;
		}
	}
	public void onRegRequestServerResendMsg(int ret, int leftTime, int completeTime) {
		WNSLog.i(TAG, "END REG(2.5) ResendCheckMsg , with ret = " + ret);
		if(resendDownloadMsgFinished_EventHandler!=null) {
			resendDownloadMsgFinished_EventHandler.onDownloadMsgResent(ret, leftTime, completeTime);
		}
	}

	/**
	 * Splits on ret: 0 delivers the new UIN and password bytes, and any other value goes to
	 * onSubmitPasswordFailed with that code.
	 */
	public void onRegGetAccount(int ret, long UIN, byte[] bigPasword) {
		WNSLog.i(TAG, "END REG(4) SubmitPassword , with ret = " + ret + " & NEW UIN = " + UIN);
		if(submitPasswordFinished_EventHandler!=null) {
			if (0==ret) submitPasswordFinished_EventHandler.onGetAccountSuccess(UIN, bigPasword); 
			else submitPasswordFinished_EventHandler.onSubmitPasswordFailed(ret); 
		}
	}
	public void onRegQueryClientSendedMsgStatus(int status, int leftTime, int completeTime) {
		WNSLog.i(TAG, "END REG(2.5) QueryMsgStatus , with status = " + status);
		if(queryUploadMsgStatusFinished_EventHandler!=null) {
			queryUploadMsgStatusFinished_EventHandler.OnQueryUploadMsgStatus(status, leftTime, completeTime);
		}
	}
	public void onRegCheckUploadMsg(String number, String upMsg) {
		WNSLog.i(TAG, "END REG(2) SubmitMobile : Need UpMsg to <" + number + "> with MSG = " + upMsg);
		if(submitMobileFinished_EventHandler!=null) {
			submitMobileFinished_EventHandler.onCheckUploadMsg(number, upMsg);
		}
	}
	
	/**
	 * Decodes ret into two flags: odd means the account exists, and below 2 means a mobile is
	 * needed. Example: ret 1 gives exists and needs mobile, 2 gives neither, and 3 gives exists
	 * only. A negative odd ret such as -1 has remainder -1 in Java, so exists is false while
	 * needMobile is true. The mobile bytes are not used.
	 */
	public void onRegQueryAccount(int ret, byte[] mobile) {
		boolean exsitent = (ret%2==1);
		boolean needMobile = (ret<2);
		WNSLog.i(TAG, "END REG(1) QueryAccount , with EXSIT = " + exsitent + " & NEED MOBILE = " + needMobile);
		if(queryAccountFinished_EventHandler!=null) {
			queryAccountFinished_EventHandler.onQueryAccount(ret, exsitent, needMobile);
		}
	}
	/**
	 * picture.length is read for the log before the handler check, so a null picture throws here.
	 */
	public void onRegCheckValidImg(byte[] picture, byte[] imgCode) {
		WNSLog.i(TAG, "END REG(2) SubmitMobile : Need Check Picture , length = " + picture.length);
		if(submitMobileFinished_EventHandler!=null) {
			submitMobileFinished_EventHandler.onCheckImage(picture, imgCode);
		}
	}
	public void onRegCheckValidUrl(String url) {
		WNSLog.i(TAG, "END REG(2) SubmitMobile : Need ClickUrl  <" + url + ">");
		if(submitMobileFinished_EventHandler!=null) {
			submitMobileFinished_EventHandler.onCheckUrl(url);
		}
	}
	
}
