/*
 * Declares the client console for this service: starting and stopping with an Android Context,
 * registering connection and push listeners, several login and logout variants, sending command
 * payloads, and queries on users, signatures, state and configuration. Account registration calls
 * are grouped in the nested IWnsRegister, reached through RegisterService().
 */
package com.tencent.wns;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface IWnsConsole {
	
	 /**
	  * Each registration step takes its own completion callback type from oicq.Event.RegisterEvent
	  * and returns a boolean, while setErrorListener installs a single error callback for the
	  * whole group.
	  */
	 public static interface IWnsRegister
	 {
		 public abstract boolean queryAccount(java.lang.String arg1, int arg2, com.tencent.wns.oicq.Event.RegisterEvent.OnQueryAccountFinished arg3);
		 public abstract boolean queryUploadMsgStatus(com.tencent.wns.oicq.Event.RegisterEvent.OnQueryUploadMsgStatusFinished arg1);
		 public abstract boolean resendDownloadMsg(com.tencent.wns.oicq.Event.RegisterEvent.OnResendDownloadMsgFinished arg1);
		 public abstract void setErrorListener(com.tencent.wns.oicq.Event.RegisterEvent.OnRegisterError arg1);
		 public abstract boolean submitCheckMsg(java.lang.String arg1, com.tencent.wns.oicq.Event.RegisterEvent.OnSubmitCheckMsgFinished arg2);
		 public abstract boolean submitMobile(java.lang.String arg1, java.lang.String arg2, java.lang.String arg3, int arg4, int arg5, int arg6, com.tencent.wns.oicq.Event.RegisterEvent.OnSubmitMobileFinished arg7);
		 public abstract boolean submitPassword(java.lang.String arg1, java.lang.String arg2, java.lang.String arg3, int arg4, com.tencent.wns.oicq.Event.RegisterEvent.OnSubmitPasswordFinished arg5);
	 }
	 
	//////////////////////////////////////
	//  连接/验证码
	//////////////////////////////////////
	 public abstract void start(Context context, int apn, int serviceCmd, String clientVer);
	 /**
	  * Overload that adds an SDK version string and a package name to the apn, service command and
	  * client version taken by the shorter start.
	  */
	 public abstract void start(Context context, int apn, int serviceCmd, String clientVer, String sSDKVer, String packageName);
	 public abstract void stop(Context context);
	 public abstract void setListener(WnsListener wsl);
	 public abstract void setPushListenerFlag(int flag);
	 public abstract int getPushListenerFlag();
	 
	 /**
	  * Push listeners are added with a cmdId, but removal takes only the listener and no cmdId.
	  */
	 public abstract void addPushListener(OnPushReceiveListener listener, int cmdId);
	 public abstract void removePushListener(OnPushReceiveListener listener);
	 
	 public abstract void setGuestMode(boolean enable);
	 public abstract boolean close2DCode(String sAppid, String sDaid);
	 public abstract boolean verify2DCode(String sAppid, boolean bAllow, String sDaid);
	 
	 public abstract boolean setLoginType(String user, int loginType);
	 public abstract int getLoginState();
	 public abstract int getConnectionState();
	 public abstract String getDeviceInfo();	 
	 
	 public abstract boolean autoLogin(String uin);
	 public abstract boolean syncLogin(String uin, int clientVer, boolean force, int timeout);
	 public abstract int tryFastLogin(String u);
	 public abstract boolean fastLogin(String uin);
	 
	 /**
	  * Three login overloads: user and password string, user and a byte-array password, and
	  * account alone with no password; all take an int client version.
	  */
	 public abstract boolean login(String u, String p, int clientVer);
	 public abstract boolean loginMD5(String u, byte[] p, int clientVer);
	 public abstract boolean login(String uin, int clientVer);
	 
	 public abstract boolean logout(boolean deleteLocal);
	 public abstract boolean submitVerifyCode(String code, byte[] v);
	 
	 /**
	  * cmd names the command the payload belongs to, and the outcome arrives later through the
	  * given OnDataSendListener, while the call itself returns an int at once.
	  */
	 public abstract int sendData(byte[] data, String cmd, boolean attachst, OnDataSendListener listener, int level);
	 public abstract void powerSavingMode(boolean bOn);
	 
	 public abstract void refreshVerifyCode(String u);
	 
	 public abstract void setDebugIP(byte[] ip, int port); 
	 public abstract void switchIP(byte[] ip, int port); 
	 
	 public abstract boolean clearUserLoginData(String u, boolean clearVerify);
	 /**
	  * Takes a caller-supplied UserSimpleInfo to fill and reports through the returned boolean,
	  * rather than returning a new object like getLastLoginUserInfo.
	  */
	 public abstract boolean getBasicUserInfo(String u, WnsType.UserSimpleInfo info);
	 public abstract WnsType.UserInfo getLastLoginUserInfo();
	 public abstract WnsType.UserInfo getCurrentLoginUserInfo();	 
	 public abstract List<WnsType.UserInfo> getUserList();
	 public abstract WnsType.UserSigInfo getUserSigInfo();
	 public abstract int isUserSigInfoExpired();
	 public abstract boolean refreshUserSigInfo(WnsListener.OnRefreshTicketComplete listener);
	 public abstract String getLoginLastErrorMessage();
	 public abstract IWnsRegister RegisterService();
	 public abstract int getPushRegisterState();
	 public abstract Map<String, byte[]> getConfig();

}
