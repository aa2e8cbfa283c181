/*
 * Groups the callback interfaces through which login, registration and code-verification steps
 * report results, nested by topic inside static holder classes. Login keeps one OnLoginComplete
 * and one OnRefreshVerifyCodeComplete handler and calls them when a request finishes or fails. The
 * other interfaces only declare callbacks whose arguments carry result codes, retry counts,
 * picture data or signatures.
 */
package com.tencent.wns.oicq;

import oicq.wlogin_sdk.request.WUserSigInfo;

public class Event
{
	static public class OicqEvent
	{
		public interface OnInitComplete
		{
			public void onInitComplete(int ret);
		}
	}
	static public class LoginEvent
	{
		public interface OnLoginComplete
		{
			/**
			 * Login calls this only for a zero result whose signature info carries an A2, and it
			 * passes the source app id as extraData.
			 */
			public void onLoginSuccessful(String account,WUserSigInfo userSigInfo,Object extraData);
			/**
			 * Login calls this for result code 2, handing over the signature info from that
			 * attempt with null extraData.
			 */
			public void onNeedVerifyCode(String account,WUserSigInfo userSigInfo,Object extraData);
			/**
			 * Receives every other outcome, including -1254 when a zero result lacks an A2 and
			 * -1256 when Login.onException ends a running login. In those cases userSigInfo may be
			 * null.
			 */
			public void onLoginFail(int ret,String account,WUserSigInfo userSigInfo,Object extraData);
		}
		
		public interface OnRefreshVerifyCodeComplete
		{
			/**
			 * When Login.onException reports a failed refresh, ret is -1256 and pictureData is
			 * null. Otherwise the values come straight from Login.onVerifyCodeRefreshed.
			 */
			public void onRefreshVerifyCodeComplete(String account,int ret,byte[] pictureData);
		}
	}
	/**
	 * Declares no callbacks.
	 */
	static public class UserInfoEvent
	{
	}
	static public class RegisterEvent
	{
		public interface OnSubmitMobileFinished
		{
			public void onCheckUploadMsg(String uploadMobile,String downloadMobile);
			public void onCheckDownloadMsg(int downloadMsgWaittime,String downloadMobile);

			public void onCheckImage(byte[] pictureData,byte[] sig);
			public void onCheckUrl(String regUrl);
		}
		public interface OnSubmitCheckMsgFinished
		{
			public void onSubmitCheckMsg(boolean result,int retTryTime);
		}
		public interface OnResendDownloadMsgFinished
		{
			public void onDownloadMsgResent(int ret,int needResendDownloadMsg,int retTryTime);
		}
		public interface OnQueryUploadMsgStatusFinished
		{
			public void OnQueryUploadMsgStatus(int ret,int retTryTime,int hasPsWord);
		}
		public interface OnSubmitPasswordFinished
		{
			public void onSubmitPasswordFailed(int retTryTime);
			public void onGetAccountSuccess(long uin,byte[] stWebExchange);
		}
		
		public interface OnQueryAccountFinished
		{
			public void onQueryAccount(int retTryTime,boolean isWaitTimeOut,boolean isNeedCheckImg);
		}
		
		public interface OnRegisterError
		{
			public void onRegisterError(int errorType);
		}
	}
	static public class StatePassEvent
	{
		public interface OnVerify2DCodeFinished
		{
			public void onVerify2DCode(String Flag,byte[] qrSig,byte[] pixekKey,int ret);
		}
		public interface OnClose2DCodeFinished
		{
			public void onClose2DCode(String Flag,byte[] qrSig,byte[] pixekKey,int ret);
		}		
	}
}
