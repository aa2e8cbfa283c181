/*
 * Connects third-party authorization to the Oicq login service: password or stored-signature
 * login, verify codes, ticket and open key requests, and signature refresh. Each request method
 * stores its listener in a shared field and passes a callback. The callback is either an anonymous
 * OnLoginComplete or this object's own methods, and both forward to the stored listener. Since
 * each field holds only the latest listener, a second request of the same kind sends the first
 * one's result to the new listener. init starts Oicq only when its state is NotAvalible.
 */
package com.tencent.wns.Open;

import android.content.Context;

import com.tencent.wns.Configuration.DataModule;
import com.tencent.wns.RequestManager.ByteConvert;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsType;
import com.tencent.wns.oicq.Event.LoginEvent.OnLoginComplete;
import com.tencent.wns.oicq.Event.LoginEvent.OnRefreshVerifyCodeComplete;
import com.tencent.wns.oicq.Oicq;
import com.tencent.wns.oicq.Oicq.InitState;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class OpenPlatform implements OnLoginComplete, OnRefreshVerifyCodeComplete {

	public final static String TAG = OpenPlatform.class.getName();
	
	private static OpenPlatform instance = new OpenPlatform();

	public OnAuthorizedListener 		mAuthorizedListener = null;
	public OnGetSTicketsListener 		mGetSTicketsListener = null;
	public OnGetOpenKeyListener 		mGetOpenKeyListener = null;
	public OnSigRefreshedListener 		mSigRefreshedListener = null;
	
	/**
	 * The login type saved into a new UserInfo on success. Both authorize methods set it, and it
	 * defaults to 1.
	 */
	public int							mLoginType = 1;
	
	/**
	 * Holds the app id of a pending getOpenKey request until its success callback saves the
	 * account, then goes back to 0.
	 */
	protected long openKeyDstAppId = 0;
	
	public static OpenPlatform Instance() {
		if (instance == null) {
			instance = new OpenPlatform();
		}
		return instance;
	}
	
	public void init(Context context) {
		if (Oicq.getInitState() == InitState.NotAvalible) {
			Oicq.init(context, null);
		}
	}
	
	/**
	 * Asks loginA2 for tickets for dstAppid. A verify-code request reaches the listener as failure
	 * code 2, and success arrives as 0 with the signature info.
	 */
	public boolean getSTickets(String userAccount, long dstAppid, final OnGetSTicketsListener resultHandler) {
		boolean result = false;
		
		mGetSTicketsListener = resultHandler;
		
		result = Oicq.getLoginService().loginA2(userAccount, 549000910L, dstAppid, new OnLoginComplete() {
			
			@Override
			public void onNeedVerifyCode(String userAccount, WUserSigInfo sigInfo,
					Object tag) {
				onLoginFail(2, userAccount, sigInfo, tag);
			}
			
			@Override
			public void onLoginSuccessful(String userAccount, WUserSigInfo sigInfo,
					Object tag) {
				if (mGetSTicketsListener != null) {
					mGetSTicketsListener.onGetSTicketsCompleted(0, userAccount, sigInfo);
				}
			}
			
			@Override
			public void onLoginFail(int ret, String userAccount,
					WUserSigInfo sigInfo, Object tag) {
				if (mGetSTicketsListener != null) {
					mGetSTicketsListener.onGetSTicketsCompleted(ret, userAccount, sigInfo);
				}
			}
		});
		
		return result;
	}
	
	/**
	 * On success the open id and key are stored in OpenDataBase under userAccount before the
	 * listener receives them; a failed save is only logged.
	 */
	public boolean getOpenKey(String userAccount, long appid, final OnGetOpenKeyListener resultHandler) {
		boolean result = false;
		
		mGetOpenKeyListener = resultHandler;
		openKeyDstAppId = appid;
		
		result = Oicq.getLoginService().loginOpenA2(userAccount, 549000910L, appid, new OnLoginComplete() {
			
			@Override
			public void onNeedVerifyCode(String userAccount, WUserSigInfo sigInfo,
					Object tag) {
				onLoginFail(2, userAccount, sigInfo, tag);
			}
			
			@Override
			public void onLoginSuccessful(String userAccount, WUserSigInfo sigInfo,
					Object tag) {
				if (mGetOpenKeyListener != null) {
					// A null sigInfo gives a null id and key, so makeDataBaseId returns null and
					// nothing is stored.
					byte[] openId = (sigInfo == null) ? null : sigInfo._openid;
					byte[] openKey = (sigInfo == null) ? null : sigInfo._openkey;
				
					OpenDataBase.init(Oicq.theContext);
					boolean resu = OpenDataBase.Instance().addOpenAccount(openId, openKey, openKeyDstAppId, userAccount);
					if (resu) {
						WNSLog.i(TAG, "--------> SAVE OpenAccount SUCCESS ^_^");
					} else {
						WNSLog.e(TAG, "--------> SAVE OpenAccount FAILED T_T");
					}
					openKeyDstAppId = 0;
					
					mGetOpenKeyListener.onGetOpenKeyListener(0, userAccount, openId, openKey);
				}
			}
			
			@Override
			public void onLoginFail(int ret, String userAccount,
					WUserSigInfo sigInfo, Object tag) {
				if (mGetOpenKeyListener != null) {
					mGetOpenKeyListener.onGetOpenKeyListener(ret, userAccount, null, null);
				}
			}
		});
		
		return result;
	}
	
	public String getUserAccountByOpenId(byte[] openId, byte[] openKey, long appId) {		
		OpenDataBase.init(Oicq.theContext);
		return OpenDataBase.Instance().getUserAccountByOpenId(openId, openKey, appId);
	}
	
	public boolean authorize(String userAccount, String password, int loginType, long appid, OnAuthorizedListener resultHandler) {
		boolean result = false;
		
		mAuthorizedListener = resultHandler;
		
		mLoginType = loginType;
		
		result = Oicq.getLoginService().loginPwd(userAccount, password, 549000910L, appid, this);
		
		return result;
	}
	
	/**
	 * Logs in with the A1 signature stored for userAccount. If none is stored, failure -1004 goes
	 * to the listener at once and false is returned.
	 */
	public boolean authorize(String userAccount, long appid, int loginType, OnAuthorizedListener resultHandler) {
		boolean result = false;
		
		mAuthorizedListener = resultHandler;
				
		byte[] A1 = Oicq.Helper.GetA1ByAccount(userAccount, 549000910L);
		
		if (A1 == null) {
			onLoginFail(-1004, userAccount, null, null);
		} else {
			mLoginType = loginType;
			result = Oicq.getLoginService().loginPwdSig(userAccount, A1, 549000910L, appid, this);
		}
		
		return result;
	}
	
	public boolean refreshSig(String userAccount, long appId, final OnSigRefreshedListener resultHandler) {
		boolean result = false;
		
		mSigRefreshedListener = resultHandler;
		
		// The result only chooses between two identical log lines; the refresh below runs either
		// way.
		boolean expired = Oicq.getLoginService().isOtherSigEnabledFast(userAccount, 549000910L);
		if (expired) {
			WNSLog.d(TAG, "OpenPlatform Tickets Valid => " + expired);
		} else {
			WNSLog.d(TAG, "OpenPlatform Tickets Valid => " + expired);
		}
		
		result = Oicq.getLoginService().loginA2(userAccount, 549000910L, appId, 549000910L, new OnLoginComplete() {
			
			@Override
			public void onNeedVerifyCode(String userAccount, WUserSigInfo sigInfo,
					Object tag) {
				onLoginFail(2, userAccount, sigInfo, tag);
			}
			
			@Override
			public void onLoginSuccessful(String userAccount, WUserSigInfo sigInfo,
					Object tag) {
				// The listener is called on a new thread: with an OpenAccount on success, with
				// null on failure.
				if (mSigRefreshedListener != null) {
					final OpenAccount openAccount = new OpenAccount(userAccount, sigInfo._sKey, sigInfo._A2,
							sigInfo._userPasswdSig);
				
					Thread worker = new Thread() {
						public void run() {
							mSigRefreshedListener.onSigRefreshed(openAccount);
						}
					};
					
					worker.start();
				}
			}
			
			@Override
			public void onLoginFail(int ret, String userAccount,
					WUserSigInfo sigInfo, Object tag) {
				if (mSigRefreshedListener != null) {
					Thread worker = new Thread() {
						public void run() {
							mSigRefreshedListener.onSigRefreshed(null);
						}
					};
					
					worker.start();
				}
			}
		});
		
		return result;
	}
	
	/**
	 * Builds an OpenAccount from locally held signatures, or returns null if there are none.
	 */
	public OpenAccount getSig(String userAccount) {
		OpenAccount openAccount = null;
		
		WUserSigInfo sigInfo = Oicq.Helper.GetLocalSig(userAccount, 549000910L);
		
		if (sigInfo != null) {
			openAccount = new OpenAccount(userAccount, sigInfo._sKey, sigInfo._A2,
					sigInfo._userPasswdSig);
		}
		
		return openAccount;
	}
	
	public boolean submitVerifyCode(String userAccount, byte[] userInput, OnAuthorizedListener resultHandler) {
		boolean result = false;
		
		mAuthorizedListener = resultHandler;
		
		result = Oicq.getLoginService().submitVerifyCode(userAccount, userInput, this);
		
		return result;
	}
	
	public boolean refreshVerifyCode(String userAccount, OnAuthorizedListener resultHandler) {
		boolean result = false;
		
		mAuthorizedListener = resultHandler;
		
		result = Oicq.getLoginService().refreshVerifyCode(userAccount, this);
		
		return result;
	}
	
	/**
	 * Only builds an OpenAccount; it stores nothing itself.
	 */
	public OpenAccount saveAuthorizedAccount(String userAccount, byte[] skey, byte[] a2, byte[] a1) {
		OpenAccount openAccount = new OpenAccount(userAccount, skey, a2, a1);
		return openAccount;
	}
	
	@Override
	public void onLoginSuccessful(String userAccount, WUserSigInfo sigInfo, Object tag) {
		OpenAccount openAccount = saveAuthorizedAccount(userAccount, sigInfo._sKey, sigInfo._A2, sigInfo._userPasswdSig);
		
		// A user DataModule already knows is left as is. Otherwise basic info is fetched and
		// saved, using the first byte of the age and gender arrays and the face bytes as a short.
		WnsType.UserInfo userInfo = DataModule.Instance().getUserInfoByAccount(userAccount);
		if (null == userInfo) {
			WloginSimpleInfo wloginSimpleInfo = new WloginSimpleInfo();
			Oicq.getUserInfoService().getBasicUserInfo(userAccount, wloginSimpleInfo);

			userInfo = new WnsType.UserInfo(userAccount, String.valueOf(wloginSimpleInfo._uin),
					mLoginType, 0,
					wloginSimpleInfo._age[0], wloginSimpleInfo._gander[0],
					ByteConvert.bytesToShort(wloginSimpleInfo._face),
					new String(wloginSimpleInfo._nick),
					sigInfo._userPasswdSig, sigInfo._sKey);
			DataModule.Instance().replaceUser(userInfo);
		}
		
		if (mAuthorizedListener != null) {
			mAuthorizedListener.onAuthorizedSuccess(openAccount);
		}
	}
	
	@Override
	public void onNeedVerifyCode(String userAccount, WUserSigInfo sigInfo, Object tag) {
		if (mAuthorizedListener != null) {
			mAuthorizedListener.onAuthorizedNeedVerifyCode(Oicq.getLoginService().getPictureData(userAccount));
		}
	}
	
	@Override
	public void onLoginFail(int ret, String userAccount, WUserSigInfo sigInfo, Object tag) {
		if (mAuthorizedListener != null) {
			mAuthorizedListener.onAuthorizedFailed(ret, userAccount);
		}
	}
	
	/**
	 * ret is ignored; only the new picture data is passed on.
	 */
	@Override
	public void onRefreshVerifyCodeComplete(String userAccount, int ret,
			byte[] vcData) {
		if (mAuthorizedListener != null) {
			mAuthorizedListener.onRefreshVerifyCode(vcData);
		}
	}
	
	/**
	 * Result callbacks for authorize, submitVerifyCode and refreshVerifyCode.
	 */
	public interface OnAuthorizedListener {
		public void onAuthorizedSuccess(OpenAccount account);
		public void onAuthorizedFailed(int ret, String UserAccount);
		public void onAuthorizedNeedVerifyCode(byte[] vcData);
		public void onRefreshVerifyCode(byte[] vcData);
	}
	
	/**
	 * Gets the refreshed account, or null on failure, on a worker thread.
	 */
	public interface OnSigRefreshedListener {
		public void onSigRefreshed(OpenAccount account);
	}
	
	/**
	 * ret is 0 on success; a verify-code request also arrives as 2.
	 */
	public interface OnGetSTicketsListener {
		public void onGetSTicketsCompleted(int ret, String UserAccount, WUserSigInfo sigInfo);
	}
	
	/**
	 * openId and openKey are null on failure.
	 */
	public interface OnGetOpenKeyListener {
		public void onGetOpenKeyListener(int ret, String UserAccount, byte[] openId, byte[] openKey);
	}
}
