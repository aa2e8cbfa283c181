/*
 * An Android service that implements IWnsConsole and passes most calls on to process-wide
 * singletons: ServiceManager, SessionManager, PushLogic, GlobalManager and DataModule. start sets
 * up these managers once, guarded by mIsInit. The setup values come either from a direct call or
 * from the extras of the first start intent. stop reverses the setup and nulls the manager fields,
 * so methods that read those fields return null or false until start runs again. Clients that bind
 * get a WnsBinder whose getService hands back this instance, and unbinding triggers stop.
 */
package com.tencent.wns;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.tencent.wns.Configuration.DataModule;
import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Configuration.GlobalSharedConfig;
import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.PushLogic.PushLogic;
import com.tencent.wns.Session.SessionManager;
import com.tencent.wns.Statistic.WnsCollector;
import com.tencent.wns.Tools.Cryptor;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WTLogin.WtRegisterHandler;
import com.tencent.wns.oicq.Oicq;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

/**
 * wns服务
 */

public class WnsService extends Service implements IWnsConsole {
	/**
	 * Log tag for every WNSLog call in this class; it holds the fully qualified class name.
	 */
	private static final String TAG = WnsService.class.getName();
	// 管理器实例
	private GlobalManager mGlobalManager = GlobalManager.Instance();
	/**
	 * Both manager fields are filled here and again in start, because stop sets them to null and a
	 * later start must restore them.
	 */
	private DataModule mDataModule = DataModule.Instance();
	/**
	 * Created in start and cleared in stop, so RegisterService returns null outside a started
	 * period.
	 */
	private WtRegisterHandler mWtRegisterHandler = null;

	// 初始化标识,初始化后为true
	private volatile boolean mIsInit = false;

	/**
	 * The one binder that onBind returns to every client.
	 */
	private final IBinder mBinder = new WnsBinder();

	/**
	 * A client that receives this binder from onBind can call getService to use the service's
	 * IWnsConsole methods directly.
	 */
	public class WnsBinder extends Binder {
		/**
		 * 提供对Service句柄，目的是为了可以访问Service
		 * 
		 * @return
		 */
		public WnsService getService() {
			return WnsService.this;
		}
	}

	public boolean WAKELOCK_ENABLED = true;

	@Override
	public void onCreate() {
		super.onCreate();
		WNSLog.i(TAG, "WNS service was created.");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Android calls onUnbind once every client has unbound, so the whole stack is torn down
		// here. super returns false, so onRebind will not be called later.
		stop(this);
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start command initializes. Missing int extras stay 0 and missing string
		// extras are null.
		if (!this.mIsInit) {

			int bizAppId = 0;
			int releaseVersion = 0;

			bizAppId = intent.getIntExtra("BizAppId", bizAppId);
			releaseVersion = intent.getIntExtra("ReleaseVersion", releaseVersion);
			String qua = intent.getStringExtra("QUA");
			String versionStr = intent.getStringExtra("VersionStr");
			String build = intent.getStringExtra("Build");
			this.start(this.getApplicationContext(), bizAppId, releaseVersion, qua, versionStr, build);
		}

		// Android will not recreate this service after killing it unless new start intents are
		// pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Only logs; the teardown work happens in stop, which onUnbind calls.
		WNSLog.e(TAG, "WNS service was destroyed.");
	}

	/** 开始Wns */
	@Override
	public void start(final Context context, int bizAppId, int releaseVersion, String qua) {
		// The version string is the decimal release version (42 gives "42"), and the build label
		// is fixed.
		this.start(context, bizAppId, releaseVersion, qua, String.valueOf(releaseVersion), "NoBuildNo.");
	}

	@Override
	public void start(final Context context, int bizAppId, int releaseVersion, String qua, String versionStr,
			String build) {
		// Repeated calls do nothing until stop clears mIsInit.
		if (this.mIsInit == false) {
			// The singletons are fetched again because stop may have nulled these fields.
			this.mGlobalManager = GlobalManager.Instance();
			this.mDataModule = DataModule.Instance();

			// 初始化Log
			WNSLog.init(context, bizAppId, 30);

			// 读取默认设置到全局管理器
			this.mGlobalManager.readDefaultSettings(context);

			// These run after readDefaultSettings, so the caller's values are the last ones
			// written.
			this.mGlobalManager.setAppId(bizAppId);
			this.mGlobalManager.setReleaseVersion(releaseVersion);
			this.mGlobalManager.setVersionString(versionStr);
			this.mGlobalManager.setQua(qua);
			this.mGlobalManager.setBuildNumber(build);
			
			this.mDataModule.init(context);

			// 初始化ServiceManager
			SessionManager.Instance().initialize();
			ServiceManager.Instance().initialize(context);
			// 初始化设备管理器
			AndroidDevice.Instance().initialize(context);			
			// 初始化WtRegisterHandler
			this.mWtRegisterHandler = new WtRegisterHandler();

			// 网络统计
			SessionManager.Instance().addLogReport(WnsCollector.Instance());
			// The collector is registered for session log reports and config updates before it is
			// started; stop calls stopWork.
			GlobalManager.Instance().addUpdateConfigListener(WnsCollector.Instance());
			WnsCollector.Instance().init();
			WnsCollector.Instance().refreshSettings();
			WnsCollector.Instance().startWork();
			// 设置数据文件大小和自动保存
			WNSLog.setLogFileConfig(this.mGlobalManager.getSettings().max_log_file_size, this.mGlobalManager.getSettings().log_catch_time);

			// The flag is set only after every step finishes. If a step throws, it stays false and
			// the next start retries the full setup.
			this.mIsInit = true;
		}
	}

	/** 停止Wns */
	@Override
	public void stop(Context context) {
		// The collector stops and logs are written to file before the data module is finalized.
		WnsCollector.Instance().stopWork();
		WNSLog.ensureLogsToFile();
		// 释放数据模块
		DataModule.Instance().finialize();
		// After this, getUserList, getLastLoginUserInfo, setLoginType and clearUserLoginData check
		// for the null field, as setListener and getUserSigInfo do for mGlobalManager below.
		this.mDataModule = null;

		// 释放WtRegisterHandler
		this.mWtRegisterHandler = null;

		// Clearing the flag lets a later start or start command run the full setup again.
		this.mIsInit = false;

		AndroidDevice.Instance().unlockWifi();
		AndroidDevice.Instance().release();
		
		GlobalSharedConfig.clear(this);
		
		// The listener is read before mGlobalManager is nulled below. The null check covers a
		// second stop, such as an explicit stop followed by onUnbind.
		WnsListener listener = mGlobalManager != null ? mGlobalManager.getWnsListener() : null;
		if(listener != null)
			listener.onStopWns();
		
		this.mGlobalManager = null;
	}

	/** 设置WNS回调 */
	@Override
	public void setListener(WnsListener listener) {
		if (this.mGlobalManager != null)
			this.mGlobalManager.setWnsListener(listener);
	}

	/**
	 * Push is enabled while at least one receiver is registered. The same callback is used for
	 * both add and remove, so counts going 1 to 0 turn push off.
	 */
	private PushLogic.OnPushListenerCountChanged onCountChanged = new PushLogic.OnPushListenerCountChanged() {
		@Override
		public void onPushListenerCountChanged(int count) {
			ServiceManager.Instance().setPushEnabled(count > 0);
		}
	};
	
	/**
	 * The int passed in is the push flag, not a count. Any positive flag enables push, with true
	 * passed as the second argument.
	 */
	private PushLogic.OnPushListenerCountChanged onFlagChanged = new PushLogic.OnPushListenerCountChanged() {
		@Override
		public void onPushListenerCountChanged(int flag) {
			ServiceManager.Instance().setPushEnabled(flag > 0, true);
		}
	};

	/** 添加PUSH回调 */
	@Override
	public void addPushListener(OnPushReceiveListener listener, int flag) {
		PushLogic.Instance().addPushReceiver(listener, flag, onCountChanged);
	}

	/** 设置PUSH类型标识 */
	@Override
	public void setPushListenerFlag(int flag) {
		PushLogic.Instance().setPushFlag(flag, onFlagChanged);
	}

	@Override
	public int getPushListenerFlag() {
		return PushLogic.Instance().getPushFlag();
	}

	@Override
	public int getPushRegisterState() {
		boolean isRegistered = ServiceManager.Instance().getPushRegisterState();
		// A registered state maps to 0 and an unregistered one to 1.
		return isRegistered ? 0 : 1;
	}

	/** 删除PUSH回调 */
	@Override
	public void removePushListener(OnPushReceiveListener listener) {
		PushLogic.Instance().removePushReceiver(listener, onCountChanged);
	}

	@Override
	public void setDebugIP(byte[] ip, int port) {
		// A null ip is ignored here, whereas switchIP passes its arguments through unchecked.
		if (ip != null) {
			SessionManager.Instance().setDebugIP(ip, port);
		}
	}

	/** 登录（密码签名登录） */
	@Override
	public boolean login(String account, int loginservice) {
		return ServiceManager.Instance().login(WnsConst.LoginOpType.LOGIN_PWDSIG, account, null, null, loginservice);
	}

	/** 登录（密码，验证码登录） */
	@Override
	public boolean login(String account, String password, int loginservice) {
		return ServiceManager.Instance().login(WnsConst.LoginOpType.LOGIN_PWD, account, password, null, loginservice);
	}

	@Override
	public boolean loginMD5(String account, byte[] md5Password, int loginservice) {
		// ISO-8859-1 maps each byte 0–255 to exactly one char, so the raw hash bytes survive as a
		// String (byte 0xE9 becomes U+00E9).
		String md5 = null;
		try {
			md5 = new String(md5Password, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		return ServiceManager.Instance().login(WnsConst.LoginOpType.LOGIN_PWDMD5 , account, null, md5, loginservice);
	}

	/** 自动登录（快速登录) */
	@Override
	public boolean autoLogin(String account) {
		// The public overload always uses login service 2, the same value fastLogin passes.
		return autoLogin(account, 2);
	}

	/** 自动登录（快速登录) */
	private boolean autoLogin(String account, int loginservice) {
		return ServiceManager.Instance().login(WnsConst.LoginOpType.LOGIN_AUTO, account, null, null, loginservice);
	}

	@Override
	public int tryFastLogin(String account) {
		// Returns ServiceManager's int result, while fastLogin below starts a FAST_TRY login and
		// returns a boolean.
		return ServiceManager.Instance().tryAutoLogin(account);
	}

	@Override
	public boolean fastLogin(String account) {
		return ServiceManager.Instance().login(WnsConst.LoginOpType.FAST_TRY, account, null, null, 2);
	}

	/** 提交验证码 */
	@Override
	public boolean submitVerifyCode(String account, byte[] verifycode) {
		boolean result = false;
		// With no login handler this logs and returns false without submitting.
		if (ServiceManager.Instance().getWtLoginHandler() != null) {
			result = ServiceManager.Instance().getWtLoginHandler().submitVerifyCode(account, verifycode);
		} else {
			WNSLog.e(TAG, "submitVerifyCode() : WtLoginHandler is null.");
		}
		return result;
	}

	/** 刷新验证码 */
	@Override
	public void refreshVerifyCode(String account) {
		if (ServiceManager.Instance().getWtLoginHandler() != null) {
			ServiceManager.Instance().getWtLoginHandler().refreshVerifyCode(account);
		} else {
			WNSLog.e(TAG, "refreshVerifyCode() : WtLoginHandler is null.");
		}
	}

	/** 快速登录（同步登录) */
	@Override
	public boolean syncLogin(String account, int appId, boolean switchAccount, int loginservice) {
		// The app id goes into the login call as its decimal string, so 1001 becomes "1001".
		String openid = String.valueOf(appId);
		return ServiceManager.Instance().login(WnsConst.LoginOpType.MOBILEQQ_SYNC, account, openid, switchAccount, loginservice);

	}

	@Override
	public boolean close2DCode(String account, String moblieKey) {
		boolean result = false;
		if (ServiceManager.Instance().getWtLoginHandler() != null) {
			result = ServiceManager.Instance().getWtLoginHandler().close2DCode(account, moblieKey);
		} else {
			WNSLog.e(TAG, "close2DCode() : WtLoginHandler is null.");
		}
		return result;
	}

	@Override
	public boolean verify2DCode(String account, boolean close, String moblieKey) {
		boolean result = false;
		if (ServiceManager.Instance().getWtLoginHandler() != null) {
			result = ServiceManager.Instance().getWtLoginHandler().verify2DCode(account, close, moblieKey);
		} else {
			WNSLog.e(TAG, "verify2DCode() : WtLoginHandler is null.");
		}
		return result;
	}

	/** 注销 */
	@Override
	public boolean logout(boolean isOfflinePush) {
		// Forwards isOfflinePush and always passes true as the second flag.
		return ServiceManager.Instance().logout(isOfflinePush, true);
	}

	/** 获取用户列表 */
	@Override
	public List<WnsType.UserInfo> getUserList() {
		return this.mDataModule != null ? this.mDataModule.getUserList() : null;
	}

	/** 获取当前登录成功的用户资料 */
	@Override
	public WnsType.UserInfo getCurrentLoginUserInfo() {
		WnsType.UserInfo info = null;
		// Returns null unless the state is exactly ELoggedin, even if GlobalManager still holds
		// user info.
		if(ServiceManager.Instance().getLoginState().equals(ServiceManager.LoginState.ELoggedin))
			info = GlobalManager.Instance().getUserInfo();
		return info;
	}

	/** 获取最后一次登录成功的用户资料 */
	@Override
	public WnsType.UserInfo getLastLoginUserInfo() {
		WnsType.UserInfo info = null;
		// Picks the entry with the largest loginTime. On a tie the earlier list entry is kept, so
		// times 100, 300, 300 pick the second entry. Returns null if Oicq is not in the Avalible
		// state, or if the list is null or empty.
		if (Oicq.getInitState() == Oicq.InitState.Avalible) {
			List<WnsType.UserInfo> userlist = this.mDataModule != null ? this.mDataModule.getUserList() : null;
			if (userlist != null && userlist.size() > 0) {
				for (WnsType.UserInfo user : userlist) {
					if (info == null)
						info = user;
					else if (user.getLoginTime() > info.getLoginTime()) {
						info = user;
					}
				}
			}
		} else {
			WNSLog.e(TAG, "getLastLoginUserInfo() : WtLoginHandler is not inited.");
		}
		return info;
	}

	@Override
	public boolean getBasicUserInfo(String account, WnsType.UserSimpleInfo info) {
		boolean result = false;
		if (Oicq.getInitState() == Oicq.InitState.Avalible) {
			WloginSimpleInfo winfo = new WloginSimpleInfo();
			// The caller's info object is written only when the lookup succeeds, and it must be
			// non-null in that case.
			result = Oicq.getUserInfoService().getBasicUserInfo(account, winfo);
			if (result) {
				info.mAcount = account;
				info.mUin = winfo._uin;
				info.mFace = winfo._face;
				info.mAge = winfo._age;
				info.mGander = winfo._gander;
				info.mNick = winfo._nick;
			}
		} else {
			WNSLog.e(TAG, "getLastLoginUserInfo() : WtLoginHandler is not inited.");
		}
		return result;
	}

	/** 清除用户登录数据 */
	@Override
	public boolean clearUserLoginData(String account, boolean clearLocalData) {
		boolean result = false;

		// Needs a non-null account and a started data module; true means the deletion was issued.
		if (account != null && mDataModule != null) {
			WNSLog.i(TAG, "clearUserLoginData userAccount = " + account);
			mDataModule.deleteUser(account);
			// 同时清除Oicq中的登录数据
			if (clearLocalData) {
				// Only when asked does this also clear the account's data held by Oicq, beyond the
				// user list.
				Oicq.Helper.ClearUserLoginData(account);
			}

			result = true;
		}

		return result;
	}

	/** 获取最后一次登录错误信息 */
	@Override
	public String getLoginLastErrorMessage() {
		return Oicq.GetLastErrorMsg();
	}

	/** 发送数据 */
	@Override
	public int sendData(byte[] data, String cmd, boolean needCompress, OnDataSendListener listener, int timeout) {
		// Returns ServiceManager.sendPDU's int result unchanged.
		return ServiceManager.Instance().sendPDU(data, cmd, needCompress, listener, timeout);
	}

	/** 判断票据是否过期 */
	@Override
	public int isUserSigInfoExpired() {
	    return ServiceManager.Instance().isUserSigInfoExpired();
	}

	@Override
	public boolean refreshUserSigInfo(WnsListener.OnRefreshTicketComplete resultHandler) {
		return ServiceManager.Instance().refreshUserSigInfo(resultHandler);
	}

	/** 获取票据信息 */
	@Override
	public WnsType.UserSigInfo getUserSigInfo() {
		// Always returns a non-null object. Its fields stay null when there is no signature info
		// or the service has been stopped.
		WnsType.UserSigInfo userSigInfo = new WnsType.UserSigInfo();
		WUserSigInfo sigInfo = this.mGlobalManager != null ? this.mGlobalManager.getWUserSigInfo() : null;
		if (sigInfo != null) {
			// 明文票据
			userSigInfo.mNakedA2 = sigInfo._A2;			
			// 加密票据
			if(sigInfo._A2 != null)
				userSigInfo.mA2 = Cryptor.encrypt(sigInfo._A2, 0, sigInfo._A2.length, mGlobalManager.getGTKEY_B2());
			userSigInfo.mSid = sigInfo._vkey;
			userSigInfo.sKey = sigInfo._sKey;
		}
		// B2 is filled independently of whether any signature info was found.
		userSigInfo.mB2 = this.mGlobalManager != null ? this.mGlobalManager.getB2() : null;
		return userSigInfo;
	}

	@Override
	public void switchIP(byte[] ip, int port) {
		SessionManager.Instance().switchDebugIP(ip, port);
	}

	/** 向WNS注册服务 */
	@Override
	public IWnsConsole.IWnsRegister RegisterService() {
		return this.mWtRegisterHandler;
	}

	@Override
	public void powerSavingMode(boolean onOff) {
		ServiceManager.Instance().powerSavingMode(onOff);
	}
	
	@Override
	public Map<String, byte[]> getConfig() {
		return GlobalManager.Instance().getConfig();
	}
	
	@Override
	public String getDeviceInfo() {
		// Locks on the service instance, so concurrent getDeviceInfo calls run one at a time.
		synchronized(this) {
			return AndroidDevice.Instance().getDeviceInfo();
		}
	}

	@Override
	public boolean setLoginType(String account, int type) {
		// Returns false after stop, when the data module field is null.
		if (this.mDataModule == null)
			return false;
		this.mDataModule.updateLoginType(account, type);
		// Reports true whenever the data module exists; the update result is not checked.
		return true;
	}

	@Override
	public int getConnectionState() {
		return ServiceManager.Instance().getConnectionState();
	}

	@Override
	public void setGuestMode(boolean guest) {
		GlobalManager.Instance().setGuestMode(guest);
	}

	/** 0：已登录，1：登录中，2：未登录 */
	@Override
	public int getLoginState() {
		int loginState;
		ServiceManager.LoginState state = ServiceManager.Instance().getLoginState();
		// ELoggedin becomes 0, ELoggingin becomes 1, and every other state becomes 2.
		if(state == ServiceManager.LoginState.ELoggedin)
			loginState = 0;
		else if(state == ServiceManager.LoginState.ELoggingin)
			loginState = 1;
		else
			loginState = 2;
		return loginState;
	}
}
