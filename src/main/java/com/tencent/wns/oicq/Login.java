/*
 * Runs logins through Oicq.Helper for one account at a time. Each entry point claims a busy slot
 * with beginWork, then either completes at once or sends a request and waits for onLoginFinished,
 * onException or onSyncAccountComplete to free the slot and notify the stored handler. Requests
 * passed through sent count as in flight only when the helper returns -1001; any other code frees
 * the slot immediately. A zero result stores the signature in TicketBook and saves it. Verify-code
 * refresh runs beside this without claiming the slot and reports through its own handler.
 */
package com.tencent.wns.oicq;

import android.content.Context;

import com.tencent.wns.Tools.WNSLog;

import oicq.wlogin_sdk.request.WUserSigInfo;

public class Login implements MobileQQSync.OnSyncAccountCompleteListener
{
	public static final String TAG=Login.class.getName();
	
	/**
	 * isLogining reads this flag without locking, while beginWork and finishWork change it under
	 * the object lock, so the check-and-set in beginWork cannot interleave.
	 */
	private volatile boolean isWorking = false;
	/**
	 * Account of the running operation, null when idle. onException reads it to name the account
	 * in its failure callback.
	 */
	private String workingAccount = null;
	private MobileQQSync.MobileQQSyncHelper mobileQQSync = new MobileQQSync.MobileQQSyncHelper();

	/**
	 * Each entry point that claims the slot replaces this handler, so only the latest caller is
	 * notified.
	 */
	public Event.LoginEvent.OnLoginComplete loginEventHandler = null;
	public Event.LoginEvent.OnRefreshVerifyCodeComplete refreshvcEventHandler = null;

	public boolean loginPwd(String userAccount, String userPasswd,long appId, long subAppId, Event.LoginEvent.OnLoginComplete resultHandler)
	{
		if (!beginWork(userAccount))
			return false;
		loginEventHandler = resultHandler;
		WNSLog.i(TAG, "BEGIN Login <" + userAccount + "> , with PWD...");
		// Uses sync 0, like every request routed through sent, which treats only -1001 as in
		// flight.
		return sent(__loginWithPassword(userAccount,appId,subAppId, userPasswd, new WUserSigInfo(),0));
	}
	public boolean loginPwdSig(String userAccount,byte[] userPasswdSig,long appId, long subAppId,Event.LoginEvent.OnLoginComplete resultHandler)
	{
		if (!beginWork(userAccount))
			return false;
		loginEventHandler = resultHandler;
		WUserSigInfo userSigInfo = new WUserSigInfo();
		// A null signature becomes an empty array so the helper always receives a non-null sig,
		// while the password itself is passed as null.
		if(userPasswdSig==null) userPasswdSig=new byte[0];
		userSigInfo._userPasswdSig = userPasswdSig;
		WNSLog.i(TAG, "BEGIN Login <" + userAccount + "> , with PWD-SIG...");
		return sent(__loginWithPassword(userAccount,appId, subAppId,null,userSigInfo,0));
	}
	public boolean loginPwdMD5(String userAccount, String userPasswdMD5Enc,long appId, long subAppId,Event.LoginEvent.OnLoginComplete resultHandler)
	{
		if (!beginWork(userAccount))
			return false;
		loginEventHandler = resultHandler;
		WNSLog.i(TAG, "BEGIN Login <" + userAccount + "> , with PWD-MD5...");
		return sent(__loginWithPasswordMD5(userAccount,appId, subAppId,userPasswdMD5Enc,new WUserSigInfo(),0));
	}
	public boolean loginAutoFast(String userAccount,long appId, long subAppId,Event.LoginEvent.OnLoginComplete resultHandler)
	{
		if (!beginWork(userAccount))
			return false;
		loginEventHandler = resultHandler;
		WNSLog.i(TAG, "BEGIN Login <" + userAccount + "> , FAST-AUTO");
		// Answers from the stored ticket alone, with no request. A missing ticket gives -1004, and
		// onLoginFinished frees the slot and notifies the handler before this returns true.
		WUserSigInfo tk=TicketBook.getTicket(userAccount,appId);
		onLoginFinished(userAccount,appId,appId,0,subAppId,null,tk,tk!=null?0:-1004);
		return true;
	}
	public boolean loginAuto(String userAccount,long appId, long subAppId,Event.LoginEvent.OnLoginComplete resultHandler)
	{
		if (!beginWork(userAccount))
			return false;
		loginEventHandler = resultHandler;
		WNSLog.i(TAG, "BEGIN Login <" + userAccount + "> , AUTO ");
		// When a password login is required, the stored A1 stands in for the password signature.
		// Without an A1 the login ends at once with code 529.
		if (Oicq.Helper.IsNeedLoginWithPasswd(userAccount,appId))
		{
			WNSLog.i(TAG,"WARNING : A2 Expired , BEGIN Use A1 exchanged A2 ... ");
			WUserSigInfo userSigInfo=new WUserSigInfo();
			userSigInfo._userPasswdSig = Oicq.Helper.GetA1ByAccount(userAccount,appId);
			if(userSigInfo._userPasswdSig!=null)
				return sent(__loginWithPassword(userAccount,appId, subAppId,null,userSigInfo,0));
			onLoginFinished(userAccount,appId,appId,209650,subAppId,null,null,529);
			return true;
		}
		return sent(__loginWithoutPassword(userAccount,appId, subAppId,appId,new WUserSigInfo(), 0));
	}
	public boolean loginA2(String userAccount,long srcAppId,long dstAppId,Event.LoginEvent.OnLoginComplete resultHandler)
	{
		// Defaults subAppId to 1.
		return loginA2(userAccount,srcAppId,1L,dstAppId,resultHandler);
	}
	public boolean loginA2(String userAccount,long srcAppId,long subAppId,long dstAppId,Event.LoginEvent.OnLoginComplete resultHandler)
	{
		if (!beginWork(userAccount))
			return false;
		loginEventHandler = resultHandler;
		WNSLog.i(TAG, "BEGIN Login <" + userAccount + "> , A2 ");
		// Unlike loginAuto, there is no A1 fallback here, so an expired A2 ends the login with
		// code 529.
		if (Oicq.Helper.IsNeedLoginWithPasswd(userAccount, srcAppId))
		{
			WNSLog.i(TAG, "WARNING : A2 Expired ");
			onLoginFinished(userAccount,srcAppId,dstAppId,209650,subAppId,null,null,529);
			return true;
		}
		return sent(__loginWithoutPassword(userAccount,srcAppId,subAppId, dstAppId,new WUserSigInfo(), 0));
	}
	public boolean loginOpenA2(String userAccount,long srcAppId,long dstAppId,Event.LoginEvent.OnLoginComplete resultHandler)
	{
		if (!beginWork(userAccount))
			return false;
		loginEventHandler = resultHandler;
		WNSLog.i(TAG, "BEGIN Login <" + userAccount + "> , OpenKey & OpenId ");
		if (Oicq.Helper.IsNeedLoginWithPasswd(userAccount, srcAppId))
		{
			WNSLog.i(TAG,"WARNING : A2 Expired , BEGIN Use A1 exchanged A2 ... ");
			WUserSigInfo userSigInfo=new WUserSigInfo();
			userSigInfo._userPasswdSig = Oicq.Helper.GetA1ByAccount(userAccount, srcAppId);
			// Frees the slot before the handler runs, so the handler may start another login.
			// Failure code 15 is reported with no signature.
			finishWork();
			if (resultHandler!=null)
				resultHandler.onLoginFail(15,userAccount,null,null);
			return true;
		}
		// Uses a fixed source id and sig map 16576 instead of the 209650 used by the other paths.
		return sent(Oicq.Helper.GetStWithoutPasswd(userAccount, srcAppId, 715019303L, -1L,16576,dstAppId,null,new WUserSigInfo(),null,null,0));
	}
	
	public boolean submitVerifyCode(String userAccount,byte[] checkCode,Event.LoginEvent.OnLoginComplete resultHandler)
	{
		if (!beginWork(userAccount))
			return false;
		loginEventHandler = resultHandler;
		WNSLog.i(TAG, "BEGIN SubmitVCode <"+userAccount+"> , with userInput = "+new String(userAccount));
		// Takes the slot like a login, so it returns false while another login is running.
		return sent(Oicq.Helper.CheckPictureAndGetSt(userAccount,checkCode,new WUserSigInfo(),0));
	}
	public boolean refreshVerifyCode(String userAccount,Event.LoginEvent.OnRefreshVerifyCodeComplete resultHandler)
	{
		// Does not take the busy slot, so it can run while a login is waiting. The outcome reaches
		// the handler through onVerifyCodeRefreshed or onException.
		refreshvcEventHandler = resultHandler;
		WNSLog.i(TAG, "BEGIN RefreshVCode <"+userAccount+">");
		return Oicq.Helper.RefreshPictureData(userAccount,0) == -1001;
	}
	
	public byte[] getPictureData(String userAccount)
	{
		return Oicq.Helper.GetPictureData(userAccount);
	}
	
	public boolean isLogining()
	{
		return isWorking;
	}
	/**
	 * The slot stays taken here until onSyncAccountComplete ends it.
	 */
	public boolean loginSync(String userAccount,int appId,Context context,Event.LoginEvent.OnLoginComplete resultHandler)
	{
		if (!beginWork(userAccount))
			return false;
		loginEventHandler = resultHandler;
		mobileQQSync.sync(context,appId,userAccount, this);
		return true;
	}

	
	/**
	 * Returns false without touching state if another operation holds the slot; otherwise it
	 * records the account and claims the slot.
	 */
	public synchronized boolean beginWork(String userAccount)
	{
		if (isWorking)
		{
			WNSLog.w(TAG, "WARN : Login is BUSY now...");
			return false;
		}
		else
		{
			setLoginingAccount(userAccount);
			isWorking = true;
			return true;
		}
	}
	/**
	 * The login goes on only when the request went out (-1001). Otherwise no answer will come, so
	 * the slot is freed.
	 */
	private boolean sent(int code)
	{
		if (code != -1001)
			finishWork();
		return code == -1001;
	}

	public synchronized void finishWork()
	{
		setLoginingAccount(null);
		isWorking=false;
	}
	public void setLoginingAccount(String userAccount)
	{
		workingAccount = userAccount;
	}
	public String getLoginningAccount()
	{
		return workingAccount;
	}
	
	/**
	 * Frees the slot first, so a handler may start a new login from inside its callback.
	 */
	public void onLoginFinished(String userAccount,long dwAppid,long dwDstAppid,int dwMainSigMap, long subAppId,String mobileQQdata,WUserSigInfo userSigInfo,int ret)
	{
		finishWork();
		WNSLog.i(TAG, "END Login <" + userAccount + "> , with RESULT = " + ret);
		if(ret==0)
		{
			// A zero result is stored in TicketBook under the destination app id, and it is saved
			// only when setTicket accepts it.
			if (TicketBook.setTicket(userAccount, dwDstAppid, userSigInfo))
			{
				if (TicketBook.save())
					WNSLog.i(TAG, "---> SAVE to TicketBook SUCCESS ^_^");
				else
					WNSLog.i(TAG, "---> SAVE to TicketBook FAILED -.-");
			}
			else
			{
				WNSLog.i(TAG, "---> SAVE to TicketBook FAILED -_-");
			}
		}
		// Records the sync detail as {account_data}; for example, account 123 with data abc gives
		// {123_abc}.
		if(mobileQQdata!=null)
			Oicq.setSyncDetail("{"+userAccount+"_"+mobileQQdata+"}");
		
		if (loginEventHandler != null)
		{
			if(ret==0)
			{
				// A zero result without an A2 signature is still reported as failure -1254.
				if(userSigInfo==null || userSigInfo._A2==null)
					loginEventHandler.onLoginFail(-1254, userAccount,userSigInfo, null);
				else
					loginEventHandler.onLoginSuccessful(userAccount, userSigInfo,dwAppid);
			}
			else if(ret==2)
			{
				loginEventHandler.onNeedVerifyCode(userAccount, userSigInfo,null);
			}
			else
			{
				loginEventHandler.onLoginFail(ret, userAccount,userSigInfo, null);
			}
		}
	}

	public void onException(int cmdType)
	{
		// cmdType 2 is treated as a failed verify-code refresh, which leaves the login slot alone
		// because refreshVerifyCode never took it.
		if (cmdType==2)
		{
			if (refreshvcEventHandler!=null)
				refreshvcEventHandler.onRefreshVerifyCodeComplete(getLoginningAccount(), -1256, null);
		}
		else if (loginEventHandler != null && isWorking)
		{
			// Read before finishWork clears it, so the failure names the account that was running.
			String userAccount=getLoginningAccount();
			finishWork();
			loginEventHandler.onLoginFail(-1256, userAccount,null,null);
		}
	}
	public void onVerifyCodeRefreshed(String userAccount,byte[] pictureData,int ret)
	{
		WNSLog.i(TAG,"END RefreshVCode <" + userAccount + "> , with RESULT = " + ret);
		if (refreshvcEventHandler!=null)
		{
			refreshvcEventHandler.onRefreshVerifyCodeComplete(userAccount,ret,pictureData);
		}
	}

	@Override
	public void onSyncAccountComplete(MobileQQSync.MobileQQAccount info,String uin)
	{
		// If the info or any of A2, D2 or A2Key is missing, the sync login ends with code 527 and
		// no signature.
		if(info==null || info.A2==null || info.D2==null || info.A2Key==null)
		{
			onLoginFinished(mobileQQSync.userAccount,16L, 549000910L, 209650, mobileQQSync.appId, uin,null, 527);
			finishWork();
			return;
		}
		// Key block handed to the helper: a one-byte {1} followed by A2, D2 and A2Key, in that
		// order.
		byte[][] so = {{1},info.A2,info.D2,info.A2Key};
		WUserSigInfo userSigInfo = new WUserSigInfo();
		// With sync 1 the return value is used directly as the final result, and the filled
		// userSigInfo goes on to onLoginFinished.
		int result=Oicq.Helper.GetStWithoutPasswd(mobileQQSync.userAccount,16L, 549000910L, -1L,209650,65538L,null,userSigInfo,null,so,1);
		finishWork();
		// uin is passed as the mobile data, so onLoginFinished records it as the sync detail.
		onLoginFinished(mobileQQSync.userAccount,16L, 549000910L, 209650, mobileQQSync.appId, uin,userSigInfo, result);
	}

	public boolean isA2EnabledFast(String userAccount,long appId)
	{
		if(Oicq.Helper==null) return false;
		// Quick check that sends no request: true only when the A2 is still usable and TicketBook
		// already holds a ticket for this account and app.
		return (!Oicq.Helper.IsNeedLoginWithPasswd(userAccount, appId)) && TicketBook.hasTicket(userAccount, appId);
	}
	public boolean isOtherSigEnabledFast(String userAccount,long appId)
	{
		if(Oicq.Helper==null) return false;
		return Oicq.Helper.IsLocalTkValid(userAccount, appId);
	}
	public WUserSigInfo isA2Enabled(String userAccount,long srcAppId,long subAppId)
	{
		// Takes no slot and runs the helper with sync 1. It returns the filled signature only on
		// result 0, and null otherwise.
		if(!Oicq.Helper.IsNeedLoginWithPasswd(userAccount, srcAppId))
		{
			WUserSigInfo usi=new WUserSigInfo();
			int result=__loginWithoutPassword(userAccount, srcAppId,subAppId,srcAppId,usi,1);
			if(result==0) return usi;
		}
		return null;
	}
	
	
	
	public int __loginWithPassword(String userAccount,long appId,long subAppId,String userPasswd,WUserSigInfo outUserSigInfo,int sync)
	{
		// 209650 is the sig-map value shared with the other login paths, and false marks
		// userPasswd as plain, where the MD5 variant passes true.
		return Oicq.Helper.GetStWithPasswd(userAccount,appId,209650,subAppId,null,false,userPasswd,outUserSigInfo,null,sync);
	}
	public int __loginWithPasswordMD5(String userAccount,long appId,long subAppId,String userPasswdMD5Enc,WUserSigInfo outUserSigInfo,int sync)
	{
		return Oicq.Helper.GetStWithPasswd(userAccount,appId,209650,subAppId,null,true,userPasswdMD5Enc,outUserSigInfo,null,sync);
	}	
	public int __loginWithoutPassword(String userAccount,long srcAppId,long subAppId,long dstAppId,WUserSigInfo outUserSigInfo,int sync)
	{
		// Callers pass sync 0 and expect -1001 for a request in flight, or sync 1 and read the
		// result code directly.
		return Oicq.Helper.GetStWithoutPasswd(userAccount,srcAppId,dstAppId,-1L,209650,subAppId,null,outUserSigInfo,null,null,sync);
	}
	
}
