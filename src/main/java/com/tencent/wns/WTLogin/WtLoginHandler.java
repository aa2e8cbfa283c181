/*
 * Connects the app's WNS layer to the WT login SDK behind Oicq. It initializes the SDK, starts one
 * of several login modes, and relays verify-code and QR-code steps, passing itself as the listener
 * on every SDK request. Login outcomes and init completion go to ServiceManager, while verify-code
 * images and QR-code results go to the WnsListener held by GlobalManager. The user type given to
 * login is kept in mCurrentLoginType, so that onLoginSuccessful can tag the user data it builds
 * and decide whether to store it. login is meant to run after initWtLogin has completed, because
 * isLoginFuncEnabled rejects it until the SDK reports Avalible.
 */
package com.tencent.wns.WTLogin;

import android.content.Context;

import com.tencent.wns.Configuration.DataModule;
import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.RequestManager.ByteConvert;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.Tools.Convert;
import com.tencent.wns.Tools.QRCodeUtil;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsConst;
import com.tencent.wns.WnsListener;
import com.tencent.wns.WnsType;
import com.tencent.wns.oicq.Event;
import com.tencent.wns.oicq.Oicq;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class WtLoginHandler implements Event.OicqEvent.OnInitComplete, Event.LoginEvent.OnLoginComplete,
		Event.LoginEvent.OnRefreshVerifyCodeComplete, Event.StatePassEvent.OnVerify2DCodeFinished,
		Event.StatePassEvent.OnClose2DCodeFinished {
	/**
	 * Passed to the SDK as the main app id in the A1/A2 lookups, logins and QR-code calls below;
	 * the sync login is the one call that takes a different id.
	 */
	private static final long QQ_APPID = 549000910L;

	private final String TAG = WtLoginHandler.class.getName();

	private Context mContext = null;
	
	/**
	 * Set in login only after the account and network checks pass, so early failures leave the
	 * previous value; onLoginSuccessful reads it to tag the stored user and to skip storage when
	 * it is 8.
	 */
	private int mCurrentLoginType = 0;

	public WtLoginHandler(Context context) {
		mContext = context;
	}

	/** 初始化 WT-LOGIN */
	public void initWtLogin() {
		// Initialization starts only while the SDK reports NotAvalible, so repeated calls during
		// or after init do nothing; completion arrives through onInitComplete.
		if (Oicq.InitState.NotAvalible == Oicq.getInitState()) {
			WNSLog.i(TAG, "Initialize wtlogin module.");
			Oicq.init(mContext, this);
		}
	}

	/**
	 * 尝试 A2 快速登录.
	 * 
	 * @param account
	 *            用户的帐号
	 * @return 是否具备 A2 快速登录的条件
	 */
	public boolean tryAutoLogin(String account) {
		return Oicq.getLoginService().isA2EnabledFast(account, QQ_APPID);
	}

	/**
	 * 调用 WT 登录
	 * 
	 * @param operationType
	 *            登录方式, 见 {@link WnsConst.LoginOpType}
	 * @param userAccount
	 *            用户帐号UIN
	 * @param password
	 *            登录密码或者Sid
	 * @param extApInfo
	 *            扩展的一些参数用于不同的登录模式时来区分不同的需求
	 * @return 是否正常执行登录 (登录结果需要登录回调得到)
	 * @see {@link #onLoginFail(int, String, WUserSigInfo, Object)} and
	 *      {@link #onLoginSuccessful(String, WUserSigInfo, Object)}
	 */
	public boolean login(WnsConst.LoginOpType operationType, String userAccount,
			String password, Object extApInfo, int userType) {

		WNSLog.i(TAG, "login(): operation type is " + operationType);

		// An empty or null account fails at once; handleWtLoginError reports it through
		// onLoginFail and returns true, so the return value alone does not mean the login started.
		if (null == userAccount || userAccount.length() < 1) {
			WNSLog.e(TAG, "can not login because userAccount is invalid.");
			return handleWtLoginError(522,
					operationType, userAccount, password, extApInfo, userType);
		}

		// Without a network, only FAST_TRY goes on, to loginAutoFast; every other mode fails with
		// code 519.
		if (!AndroidDevice.Instance().isNetworkAvailable()) {
			if (operationType != WnsConst.LoginOpType.FAST_TRY) {
				WNSLog.e(TAG, "can not login because network was not available.");
				return handleWtLoginError(519,
						operationType, userAccount, password, extApInfo, userType);
			} else {
				WNSLog.w(TAG, "NETWORK isn't Avaible, BUT FastLogin won't care :)");
			}
		}

		mCurrentLoginType = userType;

		boolean loginResult = false;

		// Refuses when the SDK is not initialized or a login is already running, which keeps at
		// most one login in flight.
		if (!isLoginFuncEnabled()) {
			return handleWtLoginError(523,
					operationType, userAccount, password, extApInfo, userType);
		} else if (WnsConst.LoginOpType.LOGIN_PWD == operationType) {

			if (null == password || password.length() < 1) {
				WNSLog.i(TAG, "ERROR : Password Login, but NO PASSWORD");
				return handleWtLoginError(522,
						operationType, userAccount, password, extApInfo,
						userType);
			}

			WNSLog.i(TAG, "Login userAccount = " + userAccount);

			loginResult = Oicq.getLoginService().loginPwd(userAccount,
					password, QQ_APPID, GlobalManager.Instance().getAppId(),
					this);

		} else if (WnsConst.LoginOpType.LOGIN_PWDMD5 == operationType) {
			// In MD5 mode the password argument is not used and the digest comes from extApInfo,
			// which must be a String or this cast throws ClassCastException.
			String passwordMD5 = (String) extApInfo;
			if (null == passwordMD5 || passwordMD5.length() < 1) {
				WNSLog.i(TAG, "ERROR : PWD-MD5 Login, but NO MD5");
				return handleWtLoginError(522,
						operationType, userAccount, passwordMD5, extApInfo,
						userType);
			}

			WNSLog.i(TAG, "Login userAccount = " + userAccount + ", with MD5");

			loginResult = Oicq.getLoginService().loginPwdMD5(userAccount,
					passwordMD5, QQ_APPID, GlobalManager.Instance().getAppId(),
					this);

		} else if (WnsConst.LoginOpType.LOGIN_PWDSIG == operationType) {

			// A1 login needs a password signature the SDK already holds for this account; when
			// there is none the call fails with 529 rather than asking for a password.
			byte[] mPasswdSig = Oicq.Helper.GetA1ByAccount(userAccount,
					QQ_APPID);

			if (mPasswdSig == null) {
				WNSLog.e(TAG, "NO A1 BUT wanna A1Login > R U Kiddin' me ? ");
				return handleWtLoginError(529,
						operationType, userAccount, password, extApInfo,
						userType);
			}

			WNSLog.i(TAG, "Login userAccount = " + userAccount
					+ ", no password(A1)");

			loginResult = Oicq.getLoginService().loginPwdSig(userAccount,
					mPasswdSig, QQ_APPID, GlobalManager.Instance().getAppId(),
					this);
		} 
		else if (WnsConst.LoginOpType.LOGIN_AUTO == operationType) {

			WNSLog.i(TAG, "Login userAccount = " + userAccount
					+ ", no password(A2)");

			loginResult = Oicq.getLoginService().loginAuto(userAccount,
					QQ_APPID, GlobalManager.Instance().getAppId(), this);
		} else if (WnsConst.LoginOpType.FAST_TRY == operationType) {
			WNSLog.i(TAG, "Login userAccount = " + userAccount + ", FAST.");

			loginResult = Oicq.getLoginService().loginAutoFast(userAccount,
					QQ_APPID, GlobalManager.Instance().getAppId(), this);

		} else if (WnsConst.LoginOpType.MOBILEQQ_SYNC == operationType) {
			WNSLog.i(TAG, "Login userAccount = " + userAccount
					+ ", with Mobile QQ sync.");

			// extApInfo must be a Boolean in this mode; a null here throws NullPointerException on
			// unboxing.
			boolean isNeedLoginWithPasswd = (Boolean) extApInfo;

			// A sync login runs when the caller forces it or the SDK says the account needs a
			// password; otherwise the stored state is reused through loginAuto.
			if (isNeedLoginWithPasswd
					|| Oicq.Helper.IsNeedLoginWithPasswd(userAccount, QQ_APPID)) {
				// password 参数中携带的是同步登录使用的 appId
				int appId = Convert.str2Int(password, 0);
				// The app id parsed above, with 0 given as the fallback, replaces QQ_APPID for
				// this call only.
				loginResult = Oicq.getLoginService().loginSync(userAccount,
						appId, Oicq.theContext, this);

			} else {
				loginResult = Oicq.getLoginService().loginAuto(userAccount,
						QQ_APPID, GlobalManager.Instance().getAppId(), this);
			}
		} else {
			loginResult = true;
		}

		// For SDK modes this is the SDK's own return value; the outcome itself arrives later
		// through onLoginSuccessful or onLoginFail.
		return loginResult;
	} // end of login()

	public boolean isLoginFuncEnabled() {
		boolean isWtObjectReady = (Oicq.getInitState() == Oicq.InitState.Avalible);
		boolean isNotLogining = !Oicq.getLoginService().isLogining();

		// Each condition is logged on its own before they are combined, so the log shows every
		// reason a login was refused.
		if (!isWtObjectReady)
			WNSLog.e(TAG, "ERROR : WtLogin is NOT initialized :(");

		if (!isNotLogining)
			WNSLog.e(TAG, "ERROR : WtLogin is WORKING now :(");

		return isWtObjectReady && isNotLogining;
	}

	public boolean handleWtLoginError(int errCode, WnsConst.LoginOpType operationType,
			String userAccount, String password, Object extApInfo,
			int userType) {
		// The message records only whether a password was given, never its value; for example a
		// null password yields "without Password".
		String errorDisp = new StringBuilder("ERROR : ").append(errCode)
				.append(" >>> ").append(operationType).append(" of ")
				.append(userAccount).append(" with")
				.append((null == password ? "out" : "")).append(" Password (")
				.append(userType).append(")").toString();

		WNSLog.e(TAG, errorDisp);

		// Routing through onLoginFail with no signature data gives local errors the same path to
		// ServiceManager as SDK failures.
		onLoginFail(errCode, userAccount, null, null);

		return true;
	}

	public boolean submitVerifyCode(String userAccount, byte[] inputCode) {
		boolean result = false;

		// A null account or code counts as the user cancelling: ServiceManager gets failure 528
		// directly, the SDK is not called, and true is returned.
		boolean isUserCanceled = ((null == userAccount) || (null == inputCode));

		if (isUserCanceled) {
			WNSLog.e(TAG, "submitVerifyCode() : Invoker Canceled");
			result = true;
			ServiceManager.Instance().onWtLoginResult(false,
					528, 528);
		} else {
			WNSLog.i(TAG, "submitVerifyCode() userAccount = " + userAccount);
			result = Oicq.getLoginService().submitVerifyCode(userAccount,
					inputCode, this);
		}

		return result;
	}

	public void refreshVerifyCode(String userAccount) {
		WNSLog.i(TAG, "refreshVerifyCode() userAccount = " + userAccount);
		Oicq.getLoginService().refreshVerifyCode(userAccount, this);
	}

	public boolean verify2DCode(String userAccount, boolean bVerify, String uri) {
		boolean bRet = false;
		// The uri is turned into bytes first; when that yields null nothing is sent to the SDK and
		// false is returned.
		byte[] uriBuff = QRCodeUtil.getQRCodeBytes(uri);
		if (null != uriBuff) {
			WNSLog.i(TAG, "verify2dcode() userAccount = " + userAccount);
			bRet = Oicq.getStatePassService().verify2DCode(userAccount,
					QQ_APPID, bVerify, uriBuff,
					GlobalManager.Instance().getReleaseVersion(), this);
		} else {
			WNSLog.e(TAG, "verify2DCode() : uri not aviable ： " + uri);
		}
		return bRet;
	}
	
	public boolean close2DCode(String userAccount, String uri) {
		boolean bRet = false;
		// Same conversion rule as verify2DCode: a null byte result means no SDK call and a false
		// return.
		byte[] uriBuff = QRCodeUtil.getQRCodeBytes(uri);
		if (null != uriBuff) {
			WNSLog.i(TAG, "close2dCode() userAccount = " + userAccount);
			bRet = Oicq.getStatePassService().close2DCode(userAccount,
					QQ_APPID, uriBuff,
					GlobalManager.Instance().getReleaseVersion(), this);
		} else {
			WNSLog.e(TAG, "close2dCode() uri not aviable : " + uri);
		}
		return bRet;
	}

	@Override
	public void onInitComplete(int result) {
		ServiceManager.Instance().onWtLoginInitComplete(result);
	}

	/**
	 * 创建用户数据(需自行管理数据清理工作)
	 * 
	 * @param sigInfo 登录返回的签名信息
	 * @return 用户数据
	 */
	private WnsType.UserInfo createUserInfo(String userAccount, WUserSigInfo sigInfo,
			int type) {
		WnsType.UserInfo userInfo = null;
		// Returns null when the SDK supplied no signature info.
		if (null != sigInfo) {
			byte[] mPassWordSig = sigInfo._userPasswdSig;

			// Prefers A1 from the login result, then the SDK's stored A1; with neither, a one-byte
			// array keeps the argument non-null, and the length > 1 check in onLoginSuccessful
			// keeps such a user out of the database.
			if(null == mPassWordSig) {
				mPassWordSig = Oicq.Helper.GetA1ByAccount(userAccount, QQ_APPID);
			}
			
			if(null == mPassWordSig){
				mPassWordSig = new byte[1];
				WNSLog.i(TAG, "NO A1 in WtLogin, WON'T SAVE THIS :(");
			}

			// Profile fields come from the SDK's stored basic info for the account; only the first
			// byte of age and gender is used, and the face bytes are read as a short.
			WloginSimpleInfo info = new WloginSimpleInfo();
			Oicq.getUserInfoService().getBasicUserInfo(userAccount, info);
			userInfo = new WnsType.UserInfo(userAccount,
					String.valueOf(info._uin), type,
					System.currentTimeMillis(), info._age[0],
					info._gander[0], ByteConvert.bytesToShort(info._face),
					new String(info._nick), mPassWordSig,
					sigInfo._sKey);
		}
		return userInfo;
	}

	@Override
	public void onLoginSuccessful(String userAccount, WUserSigInfo userSig,
			Object extraData) {

		WNSLog.i(TAG, "onLoginSuccessful userAccount = " + userAccount);

		try {
			// The UIN cached below is parsed from String.valueOf(info._uin) as built in
			// createUserInfo.
			WnsType.UserInfo userInfo = createUserInfo(userAccount, userSig, mCurrentLoginType);
			// 缓存UIN
			GlobalManager.Instance().setCachedUin(userAccount, Long.parseLong(userInfo.getUin()), 
					userInfo);

			GlobalManager.Instance().setWUserSigInfo(userSig);

			// 库中保存
			if (8 != mCurrentLoginType
					&& (!GlobalManager.Instance().isGuestMode()) // 游客模式,不保存用户数据
					&& null != userInfo && null != userInfo.getPasswordSig()
					&& userInfo.getPasswordSig().length > 1)
				DataModule.Instance().replaceUser(userInfo);

		} catch (Exception e) {
			WNSLog.e(TAG, "Exception Catched > ", e);
		} finally {
			// Sent from finally, so success reaches ServiceManager even when building, caching or
			// saving the user data throws.
			ServiceManager.Instance().onWtLoginResult(true, 0,
					0);
		}

	}

	@Override
	public void onNeedVerifyCode(String userAccount, WUserSigInfo sig,
			Object extraData) {
		WNSLog.d(TAG, "onNeedVerifyCode userAccount = " + userAccount);
		// 处理需要验证码时的业务
		// 可以处理为提示用户输入验证码界面,将验证码输入并传回，进入登录操作，另外验证码可刷新
		WnsListener listener = GlobalManager.Instance().getWnsListener();
		if (listener != null) {
			// Hands this account's picture from the SDK to the listener; the answer returns
			// through submitVerifyCode, and refreshVerifyCode asks for a new picture.
			listener.onVerifyCode(Oicq.getLoginService().getPictureData(userAccount));
		}
	}

	@Override
	public void onLoginFail(int errCode, String userAccount,
			WUserSigInfo sigInfo, Object extraData) {
		int errorCode = errCode;
		// Negative SDK codes are mapped while the raw code is passed too: -1 becomes -744 - (-1) =
		// -743 and -6 becomes -738; zero and positive codes pass unchanged.
		if (errorCode < 0)
			errorCode = -744 - errorCode;
		ServiceManager.Instance().onWtLoginResult(false, errorCode, errCode);

	}

	@Override
	public void onRefreshVerifyCodeComplete(String uin, int internalErrCode,
			byte[] codeData) {

		WnsListener listener = GlobalManager.Instance().getWnsListener();

		boolean isSUCCESS = (0 == internalErrCode);
		boolean isDataAviable = (null != codeData);

		// The listener gets null when the refresh failed or returned no data, which lets it tell
		// failure from a new picture.
		if (isSUCCESS && isDataAviable) {
			if (listener != null) {
				listener.onVerifyCode(codeData);
			}

		} else {
			if (listener != null) {
				listener.onVerifyCode(null);
			}
		}
	}

	@Override
	public void onVerify2DCode(String userAccount, byte[] appName,byte[] promotImage, int errCode) 
	{
		WnsListener listener = GlobalManager.Instance().getWnsListener();

		if (null != listener) {
			// Passes the SDK's QR-code result through unchanged; it is dropped when no listener is
			// registered.
			listener.onVerify2DCode(userAccount, appName,promotImage, errCode);
		}
	}
	
	@Override
	public void onClose2DCode(String userAccount, byte[] appName,byte[] promotImage, int errCode) 
	{
		WnsListener listener = GlobalManager.Instance().getWnsListener();

		if (null != listener) {
			listener.onClose2DCode(userAccount, appName,promotImage, errCode);
		}
	}
}
