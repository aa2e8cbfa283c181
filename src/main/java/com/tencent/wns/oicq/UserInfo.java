/*
 * Thin wrappers over Oicq.Helper that read the last logged-in account, fill a caller-supplied
 * WloginSimpleInfo, and clear stored login data.
 */
package com.tencent.wns.oicq;

import oicq.wlogin_sdk.request.WloginLastLoginInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class UserInfo {
	
	public UserInfo() {
	}

	public String getLastLoginUserAccount() {
		String account = null;
		WloginLastLoginInfo data = Oicq.Helper.GetLastLoginInfo();
		if(data != null) account = data.mAccount;
		return account;
	}
	
	public boolean getBasicUserInfo(String account, WloginSimpleInfo loginSimpleInfo) {
		boolean gotInfo = false;
		if(loginSimpleInfo != null) {	
			gotInfo = Oicq.Helper.GetBasicUserInfo(account, loginSimpleInfo).booleanValue();
		}
		return gotInfo;
	}
	
	public boolean clearUserInfo(String account) {
		// A null or empty account returns false without calling the helper.
		return (account!=null&&account.length()>0)?Oicq.Helper.ClearUserLoginData(account).booleanValue():false;
	}
}
