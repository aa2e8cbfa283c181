/*
 * Runs a singleton background thread with its own Looper that drives WNS login, session
 * keep-alive, push registration, configuration updates, power-saving transitions and wake-lock
 * lifetime. Public calls such as login and sendPDU, and callbacks from the WT login, session and
 * B2 layers, update shared volatile state: login state, task states and power-saving status. They
 * then post messages to ServiceHandler, which runs the login steps and a recurring two-second
 * timer on the service thread. A login walks a Task through WT login, open session and B2 login;
 * each completion posts Event_Login to start the next step. B2 success leads to push registration,
 * a configuration update and restarting the master and slave heartbeat alarms. Alarm callbacks
 * send heartbeats and restart alarms, and after a process restart they restore the saved account
 * through recovery.
 */
package com.tencent.wns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.tencent.wns.Configuration.DataModule;
import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Configuration.GlobalSharedConfig;
import com.tencent.wns.LogReport.LogUploadResponse;
import com.tencent.wns.Network.AlarmService;
import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.PushLogic.PushLogic;
import com.tencent.wns.Session.SessionManager;
import com.tencent.wns.Statistic.WapProxyHttpDeliverer;
import com.tencent.wns.Statistic.WnsCollector;
import com.tencent.wns.Statistic.WnsKeys;
import com.tencent.wns.Statistic.concept.Deliverer;
import com.tencent.wns.Statistic.concept.Statistic;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WTLogin.WtLoginHandler;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.oicq.Event;
import com.tencent.wns.oicq.Oicq;

import java.util.List;

import oicq.wlogin_sdk.request.WUserSigInfo;

/**
 * 表示WNS SDK 服务管理器
 * 
 * 初始化一些必备的资源，实现用户帐号登录和登出，对外提供统一的数据发送和接收接口
 * 
 */
public class ServiceManager extends Thread implements
		AlarmService.OnAlarmListener {
	private static final String TAG = ServiceManager.class.getName();
	/**
	 * Cleared by finialize, so the next Instance() call builds a fresh object; a Thread can only
	 * be started once, so a restart needs that new instance.
	 */
	private static ServiceManager sServiceMgr = null;

	/**
	 * UNSWITCH is foreground. SWITCHING means background but still waiting out
	 * mPowerModeSwitchTime. SWITCHED is power-saving mode. isInBackGround is true for both of the
	 * last two, while isInPowerSavingMode is true only for SWITCHED.
	 */
	private static int PowerSavingStatus_UNSWITCH = 0;
	private static int PowerSavingStatus_SWITCHING = 1;
	private static int PowerSavingStatus_SWITCHED = 2;
	/**
	 * Keys under which the status and the switch timestamp are persisted, so recoveryFromAlarm can
	 * restore them after the process has been restarted by an alarm.
	 */
	private static String mPowerSavingTag = "powersaving";
	private static String mPowerTimerTag = "powertimer";

	/**
	 * Bound to this thread's Looper in run(); null before that and again after finialize, which is
	 * why several senders check it first.
	 */
	private Handler mServiceHandler = null;

	private Context mContext = null;

	// 是否已经启动
	private volatile boolean mStarted = false;
	/**
	 * Stops a second self-rescheduling Common_Timer_Expired chain from being queued.
	 */
	private boolean mCommonTimerStarted = false;

	/**
	 * Also reused as the delay before the first IP speed test after a successful configuration
	 * update.
	 */
	private final int Check_Interval = 2000;// 检查请求超时的时间间隔，单位毫秒
	private final int IPSpeedTest_Check_Interval = 1 * 60 * 1000;// IP测速重试的时间间隔，单位毫秒

	/**
	 * Used by the delayed release helpers: each new activity removes the pending release message
	 * and re-posts it, so the lock is dropped 5 s after the last activity.
	 */
	private final long Release_Wakelock_Delay = 5000;
	/**
	 * Serves two roles: the delay before a forced wake-lock release while mLockedNoTimeLimit is
	 * set, and the cap applied to the reported WT login time cost.
	 */
	private final long MAX_HBTimeout_InBG = 2 * 60 * 1000;

	// --< ServiceMessage
	private final int Common_Timer_Expired = 1;
	/**
	 * what-codes handled by ServiceHandler; every one posted in this class has a case there.
	 */
	private final int Event_Login = 4;
	private final int Test_IP_Speed = 5;
	private final int Event_HB_InBG = 6;
	private final int Event_ConnState_Update = 7;
	private final int Event_Release_Wakelock = 8;
	private final int Event_ForceRelease_Wakelock = 9;
	private final int Event_Retry_HB = 10;
	
	// WT登陆模块
	private WtLoginHandler mWtLoginHandler = null;

	// 登陆动作队列，供内部使用(与mWtLoginHandler的InnerTaskList结构类似，都是采用队列来进行登陆操作)
	private Task mLoginTask = null;
	/**
	 * Guards replacement of mLoginTask and changes to its sub-task list.
	 */
	private Object mLoginTaskLock = new Object();

	private Object mPushRegisterLock = new Object();
	/**
	 * Counter is the number of common-timer ticks left before the next push retry;
	 * mPushRegisterRetryHP is the number of retries left, and -1 in both disables retrying.
	 */
	private volatile int mPushRegisterCounter = 2;
	private int mPushRegisterRetryHP = 15;

	// 省电模式切换信息
	private volatile int mPowerSavingStatus = PowerSavingStatus_UNSWITCH;
	/**
	 * elapsedRealtime of the last powerSavingMode call; the background-to-power-saving switch
	 * happens once mPowerModeSwitchTime (15 minutes) has elapsed since then.
	 */
	private long mPowerSavingModeTimer = 0;
	private long mPowerModeSwitchTime = 15 * 60 * 1000;

	/**
	 * Reset when a login starts; reportWtLoginResult subtracts it to get the WT login duration.
	 */
	private long wtLoginStartTime = System.currentTimeMillis();// wt登录开始时间

	/**
	 * Heartbeat alarms for the master and slave sessions. onAlarmTime(Context, String) treats both
	 * being non-null as proof that timers were set up in this process.
	 */
	private AlarmService masterPushAlarm = null;
	private AlarmService slavePushAlarm = null;

	/**
	 * Set from Oicq.Helper.IsNeedLoginWithPasswd at login start; while true, HandleLogin never
	 * reuses a cached B2 and always performs the real session and B2 steps.
	 */
	private boolean mA2Refreshed = false;

	public enum LoginState {
		ENotLoggedin, ELoggingin, ELoggedin
	}
	
	// --

	private volatile boolean pushEnabled = true;
	/**
	 * Last value given to notifyConnectionState; the listener reads it later on the service
	 * thread.
	 */
	private volatile int mConnectionState = 1;
	// 本地重启后是否需要重新登陆和唤醒
	private volatile boolean mIsNeedRecovery = false;

	/**
	 * Serialises creation and release of mWakeLock between the service thread and callers on other
	 * threads.
	 */
	private Object mLock = null;
	/**
	 * Static so the saving of account data in onB2LoginResult and the recovery logic never
	 * interleave.
	 */
	private static final Object sRecoveryLock = new Object();
	/**
	 * Written by login, the WT, session and B2 callbacks, HandleLogin and doAfterLogout;
	 * ELoggingin blocks a second login request.
	 */
	private volatile LoginState mLoginState = LoginState.ENotLoggedin;

	// 登录后是否需要开启session / 是否B2刷新
	private volatile boolean hasSthToDo = false;

	public enum TaskState {
		NotDone, InProgress, Done
	}
	/**
	 * Goes NotDone, then InProgress once a request is sent, then Done on any result, so
	 * updateConfiguration sends at most once until doAfterLogout resets it.
	 */
	private volatile TaskState mConfigUpdateState = TaskState.NotDone; // 配置更新状态
	private Object mConfigUpdateLock = new Object();
	/**
	 * InProgress while a registration request is pending; onNetworkAvailable and checkRegisterPush
	 * retry only from NotDone.
	 */
	private volatile TaskState mPushRegisterState = TaskState.NotDone;// 推送状态
	/**
	 * testIPSpeed runs only from NotDone; onIPSpeedTest reschedules on NotDone and cancels on
	 * Done.
	 */
	private volatile TaskState mIPSpeedTestState = TaskState.NotDone;// IP测速状态

	/**
	 * Null whenever no lock is held, so acquireWakeLock never holds two at once.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * While true, a normal Event_Release_Wakelock does not release the lock and instead schedules
	 * a forced release MAX_HBTimeout_InBG later.
	 */
	private volatile boolean mLockedNoTimeLimit = false;
	/**
	 * Allows one retry of a failed power-saving heartbeat per master alarm cycle; cleared each
	 * time the master alarm fires.
	 */
	private volatile boolean mMasterSessionHBRetried = false;
	private String lastLoginRequestUserAccount = null;
	/**
	 * Set by startLogoutTimeoutThread and cleared by that thread when it finishes, so
	 * notifyLogoutTimeout can interrupt it early.
	 */
	Thread logoutTimeoutThread = null;

	// --

	private ServiceManager() {
		// Created per instance, so the wake-lock lock exists before any acquire or release call.
		mLock = new Object();
	}

	/**
	 * 返回 WnsManager引用
	 */
	public static synchronized ServiceManager Instance() {
		// The method is synchronized on the class, so concurrent first calls still create a single
		// instance.
		if (sServiceMgr == null) {
			sServiceMgr = new ServiceManager();
		}
		return sServiceMgr;
	}

	/**
	 * 初始化login操作，内部开启Service的消息循环（只会进行一次）
	 */
	public synchronized void initialize(Context context) {

		mContext = context;

		// WTLogin init
		if (mWtLoginHandler == null) {
			// WT login is set up once per instance; later calls reuse the handler but still
			// replace mContext.
			mWtLoginHandler = new WtLoginHandler(mContext);
			mWtLoginHandler.initWtLogin();
		}

		// push
		stopRegisterPushRetry();

		// service manager init
		if (!mStarted) {
			// start() runs run() on this thread, and wait() releases the monitor so run's
			// synchronized block can create the handler, set mStarted and notifyAll. The loop also
			// absorbs spurious wakeups and interrupts.
			start();
			while (!mStarted) {
				try {
					wait();
				} catch (InterruptedException e) {}
			}
		}

	}

	/**
	 * 释放所有资源
	 */
	public synchronized void finialize() {

		// release push
		stopPush();

		// stop message loop
		if (mServiceHandler != null) {
			// Quitting drops every pending message, including the common timer and scheduled
			// wake-lock releases.
			Looper myLooper = mServiceHandler.getLooper();
			if (null != myLooper) {
				myLooper.quit();
				WNSLog.i(TAG, "stop ServiceManager's messaging loop.");
			}
		}

		// pending release messages are gone with the looper, release now.
		mLockedNoTimeLimit = false;
		releaseWakeLock();

		// Clearing the singleton makes the next Instance() return a new, unstarted object.
		sServiceMgr = null;

		mServiceHandler = null;

		// release service manager
		mStarted = false;
		WNSLog.i(TAG, "stop ServiceManager.");
	}

	/**
	 * 获取WT登陆模块实例
	 */
	public WtLoginHandler getWtLoginHandler() {
		return mWtLoginHandler;
	}

	/**
	 * 获取WNS总的登陆状态
	 */
	public LoginState getLoginState() {
		return mLoginState;
	}

	// //////////////////////// BEGIN of Thread Section /////////////////////////

	/**
	 * 本地定时器起始
	 */
	public void run() {

		// 独立线程启动
		Looper.prepare();

		// 通知start函数返回
		synchronized (this) {
			// Done under the same monitor initialize waits on, so mServiceHandler is visible and
			// set before initialize returns.
			mServiceHandler = new ServiceHandler(Looper.myLooper());

			mStarted = true;
			notifyAll();

			if (!mCommonTimerStarted) {
				// First tick of the common timer; ServiceHandler re-posts it every Check_Interval
				// afterwards.
				Message msg = Message.obtain(mServiceHandler,
						Common_Timer_Expired);

				if (null != msg) {
					mServiceHandler.sendMessageDelayed(msg, Check_Interval);
					mCommonTimerStarted = true;
				}
			}
		}

		WNSLog.i(TAG, "ServiceManager was started.");
		// Blocks this thread in the message loop until finialize quits the Looper.
		Looper.loop();
	}

	// ////////////////////////// END of Thread Section /////////////////////////

	// ///////////////////// BEGIN of Oicq Request Section /////////////////////

	/** 0: A2 不可用; 1: A2 可用但没有 B2; 2: A2 和 B2 都可用 */
	public int tryAutoLogin(String userAccount) {

		// Example: an account with usable A2 but no stored B2 login info gives resu true, then
		// isB2Avaible false, so the result is 1.
		boolean resu = isA2Availbe(userAccount);
		return (!resu) ? 0
				: (!isB2Avaible(userAccount)) ? 1
						: 2;
	}

	/** 0: 票据有效; 1: 票据过期但 A2 可用; 2: 票据过期且 A2 不可用 */
	public int isUserSigInfoExpired() {

		final String userAccount = GlobalManager.Instance().getUserAccount();
		// Before WT login is available this reports the tickets as valid (0), so
		// refreshUserSigInfo does nothing.
		if (Oicq.getInitState() != Oicq.InitState.Avalible)
			return 0;

		// The tested signature state decides the result: enabled gives 0; otherwise A2 decides
		// between 1 and 2.
		final boolean resu = Oicq.getLoginService().isOtherSigEnabledFast(
				userAccount, 549000910L);
		return resu ? 0 : (isA2Availbe(userAccount) ? 1
				: 2);
	}

	/**
	 * WNS refresh user sig info
	 * 
	 * @param resultHandler
	 *            refresh result handler @see OnRefreshTicketComplete
	 */
	public boolean refreshUserSigInfo(
			final WnsListener.OnRefreshTicketComplete resultHandler) {

		Oicq.InitState state = Oicq.getInitState();

		// Lazily brings up WT login if it is not available yet, before the expiry check needs it.
		if (state == Oicq.InitState.NotAvalible) {
			mWtLoginHandler.initWtLogin();
		}

		WNSLog.i(TAG, "BEGIN Refresh Tickets of "
				+ GlobalManager.Instance().getUserAccountString() + " ...");

		if (isUserSigInfoExpired() != 0/* has expired; 0 : valid. */) {

			// Asynchronous: the return value only says whether the A2 login was started, and the
			// outcome reaches resultHandler through the callbacks below.
			final boolean resu = Oicq.getLoginService().loginA2(
					GlobalManager.Instance().getUserAccountString(),
					549000910L,
					GlobalManager.Instance().getAppId(),
					549000910L,
					new Event.LoginEvent.OnLoginComplete() {

						public void onNeedVerifyCode(
								final String userAccount, WUserSigInfo userSigInfo,
								Object extraData) {
							// A verification-code prompt cannot be answered during a background
							// refresh, so it is reported as a failure with code 2.
							onLoginFail(2,
									userAccount, userSigInfo, extraData);
						}

						public void onLoginSuccessful(final String userAccount, WUserSigInfo userSigInfo,
						        Object extraData) {

							WNSLog.w(TAG, "END Refresh Tickets of "
									+ userAccount + " SUCCESS :)");

							if (null != resultHandler)
								resultHandler
										.onRefreshTicketComplete(
												0/* success. */, userAccount);
						}

						@Override
						public void onLoginFail(final int ret,
								final String userAccount, WUserSigInfo userSigInfo,
								Object extraData) {

							WNSLog.i(TAG, "END Refresh Tickets of "
									+ userAccount + " But FAILED :( ret = "
									+ ret);

							if (null != resultHandler)
								resultHandler.onRefreshTicketComplete(ret,
										userAccount);
						}
					});

			return resu;
		} else {
			WNSLog.i(TAG, "END Refresh Tickets of "
					+ GlobalManager.Instance().getUserAccountString()
					+ " SUCCESS :) FOR they VALIDATE! ");
		}
		// Also returned when the tickets are still valid; in that case resultHandler is never
		// called.
		return false;
	}

	/**
	 * wns login 调用此接口进行WNS登陆，分极速模式登陆/制定登陆方式（密码登陆/验证码登陆）
	 * 
	 * @param type
	 *            登录类型
	 * @param userAccount
	 *            用户信息，qq号或者手机号等
	 * @param pwd
	 *            密码，密码为null时其实是采用二次登录的方式，否则表示用户输入密码方式进行的登录
	 * @param paramObj
	 *            登录附加参数
	 * @param loginType
	 *            帐号登录类型
	 * @return 是否登录
	 */
	public boolean login(final WnsConst.LoginOpType type, String userAccount,
			String pwd, Object paramObj, int loginType) {

		// The whole method holds this monitor, so concurrent logins are serialised and the
		// ELoggingin check below is reliable.
		synchronized (this) {

			// Recorded on every request, before any early return.
			lastLoginRequestUserAccount = userAccount;

			// Only FAST_TRY may proceed without a network; any other type fails at once with 519.
			final boolean isNeedNetWork = !(WnsConst.LoginOpType.FAST_TRY
					.equals(type));
			final boolean isNetworkBroken = !AndroidDevice.Instance()
					.isNetworkAvailable();

			// 首先测试网络是否可用
			if (isNeedNetWork && isNetworkBroken) {
				WNSLog.e(TAG, "END WNS Login > FAILED > NEED but Network DISABLED :(");
				onLoginResult(519);
				return false;
			}

			Oicq.InitState state = Oicq.getInitState();

			if (state == Oicq.InitState.NotAvalible) {
				mWtLoginHandler.initWtLogin();
			}

			// A login already in flight rejects the new one with 523, which onLoginResult passes
			// on without closing sessions.
			if (mLoginState == LoginState.ELoggingin) {
				WNSLog.e(TAG, "END WNS Login > FAILED > IS LOGGING NOW ...");
				onLoginResult(523);
				return false;
			}

			if (mLoginState == LoginState.ENotLoggedin) {
				hasSthToDo = false;

				// 创建登陆队列和启动其动作
				synchronized (mLoginTaskLock) {
					// A fresh task per attempt; steps 6, 7 and 8 run in that order through
					// HandleLogin as each callback completes the previous one.
					mLoginTask = new Task(1);
					mLoginTask.mLoginOpType = type;
					mLoginTask.mUserAccount = userAccount;
					mLoginTask.mPwd = pwd;
					mLoginTask.mParamObj = paramObj;
					mLoginTask.mLoginType = loginType;

					// create login sub task: login / open session / B2 login
					mLoginTask.appendSubTask(6);
					mLoginTask.appendSubTask(7);
					mLoginTask.appendSubTask(8);
				}

				mA2Refreshed = false;
				// Overwrites the reset just above; the helper's answer decides whether a cached B2
				// may be reused later.
				mA2Refreshed = Oicq.Helper.IsNeedLoginWithPasswd(
						userAccount, 549000910L);

				// start login first task : login..
				// 处理登陆事件
				mLoginState = LoginState.ELoggingin;
				wtLoginStartTime = System.currentTimeMillis();
				// If WT login cannot even be started, the state and task are rolled back and 525
				// is reported.
				if (!mWtLoginHandler.login(type, userAccount, pwd,
						paramObj, loginType)) {
					WNSLog.e(TAG, "WtLoginHandler has UNHANDLED error :(");
					mLoginState = LoginState.ENotLoggedin;
					synchronized (mLoginTaskLock) {
						mLoginTask = null;
					}
					onLoginResult(525);
				}

			} else if (mLoginState == LoginState.ELoggedin) {
				// The current user matches if either its account string or its account equals the
				// request; otherwise this is a user switch.
				if (!GlobalManager.Instance().getUserAccountString()
						.equals(userAccount)
						&& !(GlobalManager.Instance().getUserAccount())
								.equals(userAccount))

				// Switch user.
				{
					// A fast, silent logout goes through doAfterLogout and leaves the state
					// ENotLoggedin, so the recursive call takes the fresh-login branch.
					logout(true, false);
					return login(type, userAccount, pwd, paramObj, loginType);
				} else {
					WNSLog.i(TAG, "END WNS Login > SUCCESS > Already Login :)");
					onLoginResult(0);
					return true;
				}
			}

			// true means the login was started or is already done; the real outcome arrives later
			// through onLoginResult.
			return true;
		}
	}

	/**
	 * on login result 登陆完成时回调，将结果告知接口实现层
	 * 
	 * @param ret
	 *            登陆结果
	 */
	public void onLoginResult(int ret) {
		WnsListener listener = GlobalManager.Instance().getWnsListener();

		// Any failure other than 523 tears down sessions and lets the wake lock go after the usual
		// delay; 523 leaves the login in progress untouched.
		if (0 != ret && 523 != ret) {
			SessionManager.Instance().close();

			// release wake lock
			mLockedNoTimeLimit = false;
			delayReleaseWakeLock();
		}

		if (null != listener) {
			listener.onLoginResult(ret);
		}
	}

	// //////////////////////// READY / NOT READY ////////////////////////

	public void onWtLoginInitComplete(final int result) {
		WNSLog.w(TAG, "WtLogin module init result = " + result);
	}

	public void onWtLoginResult(final boolean succeeded, final int ret,
			int detailRet) {
		// 极速登录不上报 wtlogin 耗时
		final boolean fastLogin = isFastLogin();

		if (succeeded) {
			WNSLog.i(TAG, "WtLogin succeeded");
			// 更新登陆信息
			if (mLoginState == LoginState.ELoggingin && null != mLoginTask) {

				// WT login is step 6; if steps remain, Event_Login makes HandleLogin start the
				// next one on the service thread.
				mLoginTask.completeSubTask(6);

				// next action or do nothing?
				if (!mLoginTask.isTaskDone()) {
					WNSLog.i(TAG,
							"Login : finished wtLogin, go to next action.");

					Message msg = Message.obtain();
					msg.what = Event_Login;
					mServiceHandler.sendMessage(msg);
				}
			}
		} else {
			WNSLog.e(TAG, "WtLogin failed, return code = " + ret + " DETAIL = "
					+ detailRet);

			// 重置登录状态
			if (mLoginState == LoginState.ELoggingin) {
				// Only an in-flight login is reset; late failures after login completed do not
				// change the state.
				mLoginState = LoginState.ENotLoggedin;
				mLoginTask = null;

				// 528 时不回调登录结果
				if (ret != 528) {
					onLoginResult(ret);
				}
			}
		}

		// Fast logins are not timed, because they do not represent a real WT login round trip.
		if (!fastLogin)
			reportWtLoginResult(ret);

	}

	/**
	 * on sessions opened
	 * 
	 * @param sessionId
	 *            the session which is opened
	 * @param result
	 *            open session operation result
	 */
	public void onSessionsOpened(final int sessionId, final int result) {
		// Session 1 drives the login chain; any session opening while logged in triggers the
		// post-open work below.
		WNSLog.w(TAG, "Open session : " + sessionId + " -> result : " + result);

		// 1: master session
		if (sessionId == 1) {

			// 如果有打开session的步骤需要处理，处理结果
			if (result == 0) {
				// 执行下一步动作
				if (mLoginState == LoginState.ELoggingin && null != mLoginTask) {
					// Opening the session is step 7; if steps remain, the B2 login is started
					// through Event_Login.
					mLoginTask.completeSubTask(7);

					if (mLoginTask.isTaskDone() == false) {
						WNSLog.i(TAG,
								"Login -> finished open session, go to next action.");

						Message msg = Message.obtain();
						msg.what = Event_Login;
						mServiceHandler.sendMessage(msg);
					}
				}
			} else {
				// 通知用户登录结果错误
				if (mLoginState == LoginState.ELoggingin) {
					// A failed master session open aborts an in-flight login with the session's
					// result code.
					mLoginState = LoginState.ENotLoggedin;
					mLoginTask = null;

					onLoginResult(result);
				}

				// release wake lock
				mLockedNoTimeLimit = false;
				delayReleaseWakeLock();
			}
		}

		// 连接初始化步骤处理
		if (result == 0 && mLoginState == LoginState.ELoggedin) {

			// Read under this monitor because onB2LoginResult sets it and doAfterLogin clears it
			// from other threads.
			boolean needDoAfterLogin = false;
			synchronized (this/* ! */) {
				needDoAfterLogin = hasSthToDo;
			}

			if (needDoAfterLogin) {
				WNSLog.i(TAG,
						"Sessions opened, Now, Do 1,2,3,4 that B2Login did in the past ... ");
				// Fast-login path: the deferred post-login work runs now that a real session
				// exists.
				doAfterLogin(0);
			} else {
				WNSLog.i(TAG,
						"Sessions opened, send all cached requests and update server list.");

				// Normal reconnect: queued requests are flushed and the reopened session gets an
				// immediate keep-alive before the alarms restart.
				SessionManager.Instance().sendCachedRequests();// 发送缓存数据

				// 1: master session, 2: slave session
				if (sessionId == 1)
					SessionManager.Instance().onMasterPushTimerExpired();
				if (sessionId == 2)
					SessionManager.Instance().onSlavePushTimerExpired();

				startPushTimers();
			}
		}
	}

	/**
	 * on b2 login result
	 * 
	 * @param errorCode
	 *            b2 login error code
	 */
	public void onB2LoginResult(final int errorCode) {
		WNSLog.i(TAG, "Login -> B2 login result : " + errorCode);

		final boolean fastLogin = this.isFastLogin();

		if (errorCode == 0)// 登陆完成，保存配置、回调上传
		{
			// State becomes ELoggedin before the listener is told, so a listener calling sendPDU
			// sees a logged-in service.
			mLoginState = LoginState.ELoggedin;

			synchronized (mLoginTaskLock) {
				mLoginTask = null;
			}

			// The account and guest flag are saved so recovery() can log the same user back in
			// after the process restarts.
			synchronized (sRecoveryLock) {
				GlobalSharedConfig.saveUin(mContext,
						GlobalManager.Instance().getUserAccountString());

				GlobalSharedConfig.saveGuestMode(mContext,
				            GlobalManager.Instance().isGuestMode(),
						    GlobalManager.Instance().getUserAccountString());
			}

			onLoginResult(0);

			// Fast login reports success without a connection. The sessions are opened now, and
			// the post-login work runs in onSessionsOpened once hasSthToDo is seen. It is set
			// first, as a session that is already open calls back at once.
			if (fastLogin) {
				// 恢复登陆后做下列动作
				synchronized(this/* ! */) {
					hasSthToDo = true;// needs: DoAfterLogin();
				}

				SessionManager.Instance().open();

			} else {
				// 登陆完成后，做以下动作: push register / update configuration / push timers
				doAfterLogin(0);

			}
		} else {

			// For these four codes the task is rebuilt with all three steps and re-run through
			// Event_Login, so a fresh WT login precedes a new B2 attempt; the listener hears
			// nothing yet.
			if (1906 == errorCode || 1903 == errorCode
					|| 1904 == errorCode
					|| 1905 == errorCode) {
				WNSLog.e(TAG,
						"B2 login result : need renew A2, need login from A2 -> B2.");
				mLoginState = LoginState.ENotLoggedin;
				synchronized (mLoginTaskLock) {
					mLoginTask.clearTasks();
					mLoginTask.appendSubTask(6);
					mLoginTask.appendSubTask(7);
					mLoginTask.appendSubTask(8);
				}

				final Message msg = Message.obtain();
				msg.what = Event_Login;
				mServiceHandler.sendMessage(msg);
			} else {
				// Any other B2 error ends the login and is passed to the listener as is.
				mLoginState = LoginState.ENotLoggedin;
				synchronized (mLoginTaskLock) {
					mLoginTask = null;
				}

				onLoginResult(errorCode);
			}
		}

	}

	/**
	 * Cleared first so a later session-open callback does not repeat this work.
	 */
	private void doAfterLogin(int retCode) {
		synchronized(this/* ! */) {
			hasSthToDo = false;
		}

		// The order is: tell sessions about the B2 result, register push, request configuration,
		// send keep-alives, then re-arm both alarms.
		SessionManager.Instance().onB2LoginResult(retCode);

		registerPush();
		updateConfiguration();

		// keep alive
		SessionManager.Instance().onMasterPushTimerExpired();
		SessionManager.Instance().onSlavePushTimerExpired();

		// start push timers
		startPushTimers();
	}

	/**
	 * Losing the network closes sessions; getting it back goes through onNetworkAvailable. The
	 * mobile variant below does the same.
	 */
	public void onWifiNetChanged(boolean listenServer) {
		if (listenServer) {
			onNetworkAvailable();
		} else {
			SessionManager.Instance().close();
		}
	}

	public void onMobileNetChanged(boolean listenServer) {
		if (listenServer) {
			onNetworkAvailable();
		} else {
			SessionManager.Instance().close();
		}
	}

	/**
	 * Resetting the push and configuration states lets the next login register push and fetch
	 * configuration again.
	 */
	private void doAfterLogout(int retCode, boolean needCallback) {
		final WnsListener listener = GlobalManager.Instance().getWnsListener();

		mLoginState = LoginState.ENotLoggedin;

		mPushRegisterState = TaskState.NotDone;
		mConfigUpdateState = TaskState.NotDone;

		// 清除userinfo
		GlobalManager.Instance().resetUserInfo();

		if (needCallback && null != listener) {
			listener.onLogoffResult(retCode);
		}
	}

	/**
	 * 登出
	 */
	public boolean logout(final boolean fastExit, final boolean needCallback) {

		// clear saved shared config
		GlobalSharedConfig.clear(mContext);

		// release log buffer upon exit.
		WNSLog.ensureLogsToFile();

		stopPush();

		// logoff premise
		boolean resu = false;

		// When not logged in no logoff is sent; the local cleanup below still runs.
		if (mLoginState == LoginState.ENotLoggedin) {
			resu = false;
			WNSLog.e(TAG, "logout() : can not send logout because we are not logged in.");
		} else {
			// A fast exit skips the server logoff. When the logoff is sent, cleanup is left to the
			// server reply or to the timeout thread after 2.1 s.
			if (!fastExit) {
				resu = SessionManager.Instance().getSession().logOff();
				if (resu) {
					WNSLog.i(TAG, "BEGIN send LOGOUT to Server ...");
				    // 超时后强制完成登出
				    startLogoutTimeoutThread();
				}
			}
		}

		if (!resu) {
			doAfterLogout(0, needCallback);
		}

		// Always returns true, whether the logoff was sent or cleanup ran locally.
		return true;
	}

	/**
	 * 网络设备状态通知开放接口
	 */
	protected void onNetworkAvailable() {
		// 网络状态恢复的通知
		Deliverer deliver = WnsCollector.Instance().getDeliverer();
		if (deliver instanceof WapProxyHttpDeliverer)// 如果是使用http的wap代理，WNS要通知网络变化直接使用网络
		{
			WapProxyHttpDeliverer wapStatistic = (WapProxyHttpDeliverer) deliver;
			wapStatistic.setNetworkChanged();
		}

		// WT login is re-initialised and any pending push retry countdown is dropped, because
		// registration is retried right away below.
		mWtLoginHandler.initWtLogin();
		stopRegisterPushRetry();

		// 网络状态恢复后，重新注册未完成的推送
		if (mPushRegisterState == TaskState.NotDone) {
			registerPush();
		}

		// 后台时暂停，前台且已登录时强制重连
		if (this.isInBackGround()) {
			SessionManager.Instance().pauseInBackGround();
		} else {
			if (LoginState.ELoggedin == mLoginState) {
				SessionManager.Instance().forceConnect();
			}
		}
	}

	/**
	 * sendPDU 待发送数据请求接口
	 * 
	 * @param packetData
	 *            需要发送的数据
	 * @param cmdType
	 *            命令字
	 * @param needCompress
	 *            是否需要数据压缩
	 * @param SendDataCallback
	 *            返回数据的回调通知实例
	 * @param timeout
	 *            数据发送超时
	 */
	public int sendPDU(final byte[] packetData, final String cmdType,
			final boolean needCompress,
			final OnDataSendListener SendDataCallback, int timeout) {

		// Each background send keeps the device awake for at least Release_Wakelock_Delay.
		if (this.isInBackGround()) {
			acquireAndDelayReleaseWakeLock();
		}

		// 执行恢复操作
		if (this.recovery() && this.isInBackGround()) {
			mLockedNoTimeLimit = true;
			WNSLog.i(TAG, "sendPDU(): recovery() triggered login, do not limit lifecycle for wakelock.");
		}

		// First step: Check if network cannot be connected.
		// If the network state is not available, send data is not proceeding.
		if (AndroidDevice.Instance().isNetworkAvailable() == false) {
			WNSLog.e(TAG, "sendPDU() : can not send PDU because network was not available.");
			if (null != SendDataCallback) {
				SendDataCallback.onDataSendFailed(519);
			}
			return 0;
		}

		// 网络断开但登陆有效,重连
		if (GlobalManager.Instance().isNetBroken()
				&& SessionManager.Instance().getState() == 0) {
			SessionManager.Instance().reConnect();

			// 唤醒和时间限制
			if (this.isInBackGround()) {
				mLockedNoTimeLimit = true;
				WNSLog.i(TAG, "sendPDU(): need reconnect, do not limit lifecycle for wakelock.");
			}
		}

		// if package was not set requesting timeout period,
		// set it with settings request_timeout value.
		if (timeout <= 0) {
			timeout = GlobalManager.Instance().getSettings().request_timeout;
		}

		if (mLoginState == LoginState.ENotLoggedin) {
			WNSLog.e(TAG, "sendPDU() : can not send PDU because we are not logged in.");
			if (null != SendDataCallback) {
				SendDataCallback.onDataSendFailed(524);
			}
            return 0;
		} else {
			final boolean resu = SessionManager.Instance().sendPDU(packetData,
					cmdType, needCompress, SendDataCallback, timeout);

			// 0 when the session layer accepted the packet, 518 otherwise; errors found earlier
			// are sent only through the callback.
			return (resu) ? 0 : 518;
		}
	}

	/**
	 * //辅助函数
	 */
	private boolean cancelAlarm(AlarmService alarm) {
		// Returns false for a null alarm or a failed cancel; a failed cancel is logged but callers
		// carry on and replace the alarm.
		boolean resu = false;
		if (alarm != null) {
			resu = alarm.cancel();
			if (!resu) {
				WNSLog.w(TAG, "CANCEL ALARM <" + alarm
						+ "> ERROR but CATCHED ...");
			}
		}
		return resu;
	}

	protected void startPushTimers() {
		int HB_INTERVAL;

		// Power-saving mode uses the idle heartbeat interval; the foreground and
		// background-switching states use the normal one.
		if (isInPowerSavingMode()) {
			HB_INTERVAL = GlobalManager.Instance().getSettings().heartbeat_interval_idle;
		} else {
			HB_INTERVAL = GlobalManager.Instance().getSettings().heartbeat_interval;
		}

		// 开启闹铃
		cancelAlarm(masterPushAlarm);
		// Each restart cancels the old alarm and builds a new one, so at most one master and one
		// slave alarm are pending from here.
		masterPushAlarm = new AlarmService(this.mContext,
				"MASTER");
		masterPushAlarm.setAlarm(HB_INTERVAL, this);

		cancelAlarm(slavePushAlarm);
		slavePushAlarm = new AlarmService(this.mContext,
				"SLAVE");
		slavePushAlarm.setAlarm(HB_INTERVAL, this);
	}

	/**
	 * Re-arms only the alarm named by actionName; unknown names and null do nothing.
	 */
	protected void startSinglePushTimer(String actionName) {
		if (actionName == null) {
			return;
		}

		int HB_INTERVAL;

		if (isInPowerSavingMode()) {
			HB_INTERVAL = GlobalManager.Instance().getSettings().heartbeat_interval_idle;
		} else {
			HB_INTERVAL = GlobalManager.Instance().getSettings().heartbeat_interval;
		}

		// 开启闹铃
		if (actionName.equals("com.tencent.wns.alarm.MASTER")) {
			cancelAlarm(masterPushAlarm);
			masterPushAlarm = new AlarmService(this.mContext,
					"MASTER");
			masterPushAlarm.setAlarm(HB_INTERVAL, this);
		}

		if (actionName.equals("com.tencent.wns.alarm.SLAVE")) {
			cancelAlarm(slavePushAlarm);
			slavePushAlarm = new AlarmService(this.mContext,
					"SLAVE");
			slavePushAlarm.setAlarm(HB_INTERVAL, this);
		}
	}

	private void checkRequestsTimeout() {
		// 通报请求超时
		SessionManager.Instance().onRequestCheckTimerExpired();

		// In the background with requests still pending, the wake lock is extended so the timeout
		// checks keep running.
		boolean isEmpty = SessionManager.Instance().isEmpty();

		// SCREEN OFF 或仅后台运行下, 避免 Wakelock 不及时释放
		if (this.isInBackGround() && !isEmpty) {
			acquireAndDelayReleaseWakeLock();
		}
	}

	protected void retryHBInPowerSavingMode() {
		// Runs on Event_Retry_HB; if the device left power-saving mode during the 1 s delay, no
		// retry is sent.
		if (isInPowerSavingMode()) {
			WNSLog.i(TAG,
					"try to resend heart beat for master session in power saving mode.");
			SessionManager.Instance().sendBackGroundHeartBeat();
		}
	}

	protected void HandleConnStateUpdate() {
		WnsListener listener = GlobalManager.Instance().getWnsListener();

		if (null != listener) {

			WNSLog.i(TAG, "Notify connection state : " + mConnectionState);
			// Delivered on the service thread with the latest value; notifyConnectionState removes
			// stale pending updates.
			listener.onConnectionState(mConnectionState);
		}
	}

	protected void HandleHBResultInBG() {
		// Clears the no-time-limit flag so the delayed release can actually drop the lock once the
		// background heartbeat has been answered.
		mLockedNoTimeLimit = false;
		delayReleaseWakeLock();
	}

	private void checkPowerSavingMode() {
		// Example: powerSavingMode(true) at elapsed time T sets SWITCHING; the first check at or
		// after T + 15 minutes moves to SWITCHED and persists it.
		if (PowerSavingStatus_SWITCHING == mPowerSavingStatus
				&& SystemClock.elapsedRealtime() - mPowerSavingModeTimer >= mPowerModeSwitchTime) {
			mPowerSavingStatus = PowerSavingStatus_SWITCHED;
			WNSLog.i(TAG,
					"checkPowerSavingMode : SWITCHING -> SWITCHED, don't close sessions!");
			GlobalSharedConfig.save(mContext, mPowerSavingTag,
					mPowerSavingStatus);
		}
	}

	protected void performRegularWork() {
		// 进程被结束后由闹钟唤起时，需要恢复登录
		if (mIsNeedRecovery) {
			WNSLog.e(TAG, "performRegularWork() : mIsNeedRecovery = true, recover from termination.");
			recoveryFromAlarm();
		}

		// 定时更新配置
		if (LoginState.ELoggedin == mLoginState) {
			// 定时检测推送消息
			checkRegisterPush();
			// 定时检测是否要上传日志
			checkLogUpload();
			// 定时去获取配置数据
			updateConfiguration();
		}
	}

	protected void HandleLogin() {
		boolean triggered = false, resultB2 = true;

		// Runs on the service thread after each Event_Login; the next unfinished sub-task decides
		// which step starts.
		if (mLoginTask != null) {
			// 6: wt login, 7: open session, 8: B2 login
			final int nextAction = mLoginTask.getNextAction();
			if (nextAction == 6) {
				triggered = mWtLoginHandler.login(mLoginTask.mLoginOpType,
						mLoginTask.mUserAccount, mLoginTask.mPwd,
						mLoginTask.mParamObj, mLoginTask.mLoginType);
				if (triggered) {
					WNSLog.i(TAG, "Login -> execute step : login");
					mLoginState = LoginState.ELoggingin;
				} else {
					mLoginState = LoginState.ENotLoggedin;
					synchronized (mLoginTaskLock) {
						mLoginTask = null;
					}
					onLoginResult(525);
				}
			} else if (nextAction == 7) {
				// Fast login skips connecting when a B2 is cached and the A2 was not refreshed,
				// and goes straight to the B2 success path.
				final boolean fastTry = mLoginTask.mLoginOpType
						.equals(WnsConst.LoginOpType.FAST_TRY);
				// 极速登录不作连接
				if (fastTry) {

					resultB2 = (GlobalManager.Instance().getB2() != null);
					resultB2 = resultB2 && !mA2Refreshed;

					if (resultB2) {
						WNSLog.i(TAG,
								"Login -> execute step : open session with FAST-LOGIN ? Just Login...");
						mLoginState = LoginState.ELoggingin;

						onB2LoginResult(0);
					}

				}
				// Runs for normal logins and for fast logins that could not reuse B2; a failed
				// open reports 516.
				if (!fastTry || !resultB2) {
					triggered = SessionManager.Instance().open();

					if (triggered) {
						WNSLog.i(TAG, "Login -> execute step : open session");
						mLoginState = LoginState.ELoggingin;
					} else {
						WNSLog.e(TAG, "Login -> can not open session, login failed.");
						mLoginState = LoginState.ENotLoggedin;
						synchronized (mLoginTaskLock) {
							mLoginTask = null;
						}
						onLoginResult(516);
					}
				}
			} else if (nextAction == 8) {
				// Same reuse rule as fast login: a cached B2 counts only if A2 did not need a
				// password login; otherwise a real B2 login is sent, and a failed start reports
				// 518.
				resultB2 = (GlobalManager.Instance().getB2() != null);
				resultB2 = resultB2 && !mA2Refreshed;
				if (resultB2) {
					WNSLog.i(TAG,
							"Login -> execute step : login B2 with B2 in hands");
					mLoginState = LoginState.ELoggingin;

					onB2LoginResult(0);
				} else {
					triggered = SessionManager.Instance().loginB2();

					if (triggered) {
						WNSLog.i(TAG, "Login -> execute step : login B2");
						mLoginState = LoginState.ELoggingin;
					} else {
						WNSLog.e(TAG,
								"Login -> loginB2() return false, login failed.");
						mLoginState = LoginState.ENotLoggedin;
						synchronized (mLoginTaskLock) {
							mLoginTask = null;
						}
						onLoginResult(518);
					}
				}
			}
		}
	}

	//
	// Interfaces: push register
	//

	/*
	 * Interface: push end of life
	 */
	public void stopPush() {

		// Both alarms are nulled, so onAlarmTime(Context, String) treats a later alarm as the
		// default start-up path.
		cancelAlarm(masterPushAlarm);
		cancelAlarm(slavePushAlarm);

		slavePushAlarm = masterPushAlarm = null;

		WNSLog.i(TAG, "Stop push.");

	}

	/*
	 * Internal Interface: push registry
	 */
	public void registerPush() {
		// Only a logged-in user registers; guests skip the server and are marked registered at
		// once.
		synchronized (mPushRegisterLock) {
			if (mLoginState == LoginState.ELoggedin) {
				int pushFlag = PushLogic.Instance().getPushFlag();
				if (!GlobalManager.Instance().isGuestMode()) {
					WNSLog.i(TAG, "BEGIN > Register Push, with ONOFF = " + pushEnabled + " & flag = " + pushFlag);
					mPushRegisterState = TaskState.InProgress;
					SessionManager.Instance().registerPush(pushEnabled, pushFlag);
				} else {
					WNSLog.i(TAG, "BEGIN > Register Push (GUEST), with ONOFF = " + pushEnabled + " & flag = " + pushFlag);
					onPushRegistered(true);
				}
			}
		}
	}

	/*
	 * Internal Interface: push status manager
	 */
	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public void setPushEnabled(boolean enabled) {
		setPushEnabled(enabled, false);
	}

	public void setPushEnabled(boolean enabled, boolean force) {
		// force re-registers even when the value did not change.
		if (enabled != pushEnabled || force) {
			WNSLog.i(TAG, "PUSH-REGISTER StateChanged = " + enabled);
			pushEnabled = enabled;

			registerPush();
		}
	}

	public boolean getPushRegisterState() {
		return mPushRegisterState == TaskState.Done;
	}

	public void startRegisterPushRetry() {
		// Example: counter 15 and HP 2. The retry fires on the 16th timer tick (about 32 s at 2 s
		// per tick), then the counter resets to 30 and HP drops to 1. A second retry fires 31
		// ticks later, and then HP 0 stops retrying.
		mPushRegisterCounter = 15;
		mPushRegisterRetryHP = 2;
	}

	public void stopRegisterPushRetry() {
		mPushRegisterCounter = -1;
		mPushRegisterRetryHP = -1;
	}

	public void checkRegisterPush() {
		// Retrying needs an unregistered state, a network and retries left;
		// stopRegisterPushRetry's -1 fails the last test.
		if (mPushRegisterState == TaskState.NotDone && AndroidDevice.Instance().isNetworkAvailable()
				&& mPushRegisterRetryHP > 0) {

			if (mPushRegisterCounter == 0) {
				mPushRegisterCounter = 2 * 15;
				--mPushRegisterRetryHP;
				registerPush();
			} else {
				--mPushRegisterCounter;
			}
		}
	}

	public void checkLogUpload() {
		// Uploads only over Wi-Fi and only when no upload is already running; an empty or null
		// request list does nothing.
		if (AndroidDevice.Instance().isViaWIFI() && !LogUploadResponse.isWorking()) {
			List<WnsCmdLogUploadReq> logReqs = GlobalManager.Instance().getLogUploadReqList();
			if (logReqs != null && logReqs.size() > 0) {
				WNSLog.i(TAG, "LOGUPLOAD CHECK SUCCESS > Upload Now :)");
				LogUploadResponse.start(logReqs);
			}
		}
	}

	public void onPushRegistered(boolean result) {
		WNSLog.i(TAG, "END > Register Push, result = " + result);

		// Failure returns the state to NotDone so checkRegisterPush and onNetworkAvailable can
		// retry.
		mPushRegisterState = (result) ? TaskState.Done : TaskState.NotDone;

		PushLogic.Instance().notifyPushRegisterResult(result);

		if (result) {
			stopRegisterPushRetry();
		} else {
			// Only starts a new retry cycle when none is active; a failure during a cycle keeps
			// its remaining count.
			if (mPushRegisterRetryHP < 0) {
				startRegisterPushRetry();
			}
		}
	}

	protected void updateConfiguration() {
		synchronized (mConfigUpdateLock) {

			if (mConfigUpdateState == TaskState.NotDone) {
				boolean result = SessionManager.Instance().updateConfiguration();
				// The state moves to InProgress only if a request was actually sent; otherwise the
				// next timer tick tries again.
				if (result) {
					mConfigUpdateState = TaskState.InProgress;
				}
			}
		}
	}

	public void powerSavingMode(boolean mode) {
		WNSLog.i(TAG, "set power saving mode : " + mode);
		// The timestamp is updated on every call, but it is persisted only when entering
		// SWITCHING.
		mPowerSavingModeTimer = SystemClock.elapsedRealtime();

		if (mode) {
			// Entering the background only arms the switch; checkPowerSavingMode completes it
			// after the delay.
			if (mPowerSavingStatus == PowerSavingStatus_UNSWITCH) {
				mPowerSavingStatus = PowerSavingStatus_SWITCHING;
				GlobalSharedConfig.save(mContext, mPowerSavingTag,
						mPowerSavingStatus);
				GlobalSharedConfig.save(mContext, mPowerTimerTag,
						mPowerSavingModeTimer);
			}
		} else {
			boolean needResetTimer = false;

			// Leaving full power-saving mode re-initialises WT login and reconnects or closes
			// sessions, depending on the network, and needs the alarms re-armed with the normal
			// interval.
			if (mPowerSavingStatus == PowerSavingStatus_SWITCHED) {
				mWtLoginHandler.initWtLogin();
				if (AndroidDevice.Instance().isNetworkAvailable()) {
					WNSLog.i(TAG, "Switch to foreground mode, network is available, force reconnect.");
					SessionManager.Instance().forceConnect();
				} else {
					WNSLog.i(TAG,
							"Switch to foreground mode, network is not available, close sessions.");
					SessionManager.Instance().close();
				}

				needResetTimer = true;
			}

			if (mPowerSavingStatus != PowerSavingStatus_UNSWITCH) {
				mPowerSavingStatus = PowerSavingStatus_UNSWITCH;

				// reset alarm & reschedule
				if (needResetTimer) {
					startPushTimers();
				}
				GlobalSharedConfig.save(mContext, mPowerSavingTag,
						mPowerSavingStatus);
			}

			// In the foreground no wake lock is needed, so pending releases are dropped and the
			// lock is released right away.
			if (mServiceHandler != null) {
				mServiceHandler.removeMessages(Event_Release_Wakelock);
				mServiceHandler
						.removeMessages(Event_ForceRelease_Wakelock);
			}

			releaseWakeLock();
			mLockedNoTimeLimit = false;
		}
	}

	public void onUpdateConfig(int result) {

		// A successful update schedules an IP speed test 2 s later, replacing any pending one.
		if (result == 0) {
			// start alarm for test IP speed
			mServiceHandler.removeMessages(Test_IP_Speed);

			final Message msg = Message
					.obtain(mServiceHandler, Test_IP_Speed);

			if (null != msg) {
				mServiceHandler.sendMessageDelayed(msg,
						Check_Interval);
			}
		}

		// Any result, failure included, marks the update Done, so it is not re-sent until logout
		// resets the state.
		synchronized (mConfigUpdateLock) {
			mConfigUpdateState = TaskState.Done;
		}
	}

	private void testIPSpeed() {
		// InProgress is set before the request, so a second Test_IP_Speed message cannot start a
		// parallel test.
		if (mIPSpeedTestState == TaskState.NotDone) {
			mIPSpeedTestState = TaskState.InProgress;
			SessionManager.Instance().testIPSpeed();
		}
	}

	public void updataeIPSpeedTestState(TaskState state) {
		mIPSpeedTestState = state;
	}

	public void onIPSpeedTest(TaskState state) {
		mIPSpeedTestState = state;
		// A NotDone result retries after one minute; Done cancels any pending retry.
		if (mIPSpeedTestState == TaskState.NotDone) {
			// start alarm for restart IP speed test
			Message msg = Message.obtain(mServiceHandler, Test_IP_Speed);

			if (null != msg) {
				mServiceHandler.sendMessageDelayed(msg,
						IPSpeedTest_Check_Interval);
			}
		} else if (mIPSpeedTestState == TaskState.Done) {
			// stop timer
			mServiceHandler.removeMessages(Test_IP_Speed);
		}
	}

	public boolean isInPowerSavingMode() {
		return mPowerSavingStatus == PowerSavingStatus_SWITCHED;
	}

	public boolean isInBackGround() {
		return mPowerSavingStatus != PowerSavingStatus_UNSWITCH;
	}

	private void recoveryFromAlarm() {

		// Cleared first so the common timer does not recover a second time.
		mIsNeedRecovery = false;

		// After a restart the saved status is restored; if none was saved the process is assumed
		// to be in power-saving mode, with the timer defaulting to now.
		mPowerSavingStatus = (Integer) GlobalSharedConfig.load(this.mContext,
				mPowerSavingTag, PowerSavingStatus_SWITCHED);
		mPowerSavingModeTimer = (Long) GlobalSharedConfig.load(this.mContext,
				mPowerTimerTag, SystemClock.elapsedRealtime());

		// When recovery starts a login, the no-time-limit wake lock stays in place; otherwise it
		// is released after the usual delay.
		if (!recovery()) {
			// nothing to recover, release wake lock later.
			mLockedNoTimeLimit = false;
			delayReleaseWakeLock();
		}

		checkPowerSavingMode();

		startPushTimers();
	}

	private boolean recovery() {
		boolean resu = false;

		synchronized (sRecoveryLock) {

			// Java monitors are reentrant, so this flag, not the lock, stops a nested recovery on
			// the same thread. It is reset before the lock is released.
			if (!GlobalSharedConfig.isRecovering) {
				GlobalSharedConfig.isRecovering = true;

				if (mLoginState == LoginState.ENotLoggedin) {
					String uin = GlobalSharedConfig.loadUin(mContext);

					// Recovery needs a saved account from an earlier successful login; logout
					// clears it, so after a logout nothing is recovered.
					if (uin != null && !uin.equals("")) {

						WNSLog.e(TAG, "SEND DATA WITHOUT <" + uin + "> LOGIN <- that happens!!!");

						SessionManager.Instance().initialize();

						boolean guest = GlobalSharedConfig
								.loadGuestMode(this.mContext, uin);
						// The saved guest flag decides whether the restored session sends sham
						// heartbeats.
						GlobalManager.Instance().setShamHeartBeat(guest);

						int type = 0;

						WnsType.UserInfo userinfo = DataModule.Instance().getUserInfoByAccount(
								uin);
						if (null != userinfo) {
							type = userinfo.getloginType();
						}

						// A result of 2 (A2 and B2 usable) allows FAST_TRY; 0 or 1 falls back to
						// LOGIN_AUTO. Either way the login was attempted, so the method returns
						// true.
						final int fastLogin = this.tryAutoLogin(uin);

						if (fastLogin == 2) {
							this.login(WnsConst.LoginOpType.FAST_TRY, uin, null, null, type);
							resu = true;
						} else {
							this.login(WnsConst.LoginOpType.LOGIN_AUTO, uin, null, null, type);
							resu = true;
						}
					}
				}

				GlobalSharedConfig.isRecovering = false;
			}
		}

		return resu;
	}

	protected boolean isRecoveryFromTermination() {
		// True only when nobody is logged in but an account is still saved.
		final boolean condition1 = (mLoginState == LoginState.ENotLoggedin);

		String uin = GlobalSharedConfig.loadUin(mContext);
		final boolean condition2 = (uin != null && !uin.equals(""));

		return condition1 && condition2;
	}

	public void onAlarmTime(Context context, String actionName) {
		// masterSessionHBRetried
		if (actionName != null
				&& actionName.equals("com.tencent.wns.alarm.MASTER")) {
			mMasterSessionHBRetried = false;
		}

		// Both alarms set means this process armed them; otherwise the process was likely
		// restarted and the else branch starts recovery.
		if (masterPushAlarm != null && slavePushAlarm != null) {
			checkPowerSavingMode();
			boolean isPowerSaving = isInPowerSavingMode();

			WNSLog.i(TAG, "onAlarmTime(" + actionName + "): login state = "
					+ mLoginState.name());

			// net state
			Boolean networkAvailable = false;
			// Network state is read straight from ConnectivityManager with the alarm's context
			// rather than through AndroidDevice.
			ConnectivityManager connectivityMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivityMgr != null) {
				NetworkInfo info = connectivityMgr.getActiveNetworkInfo();

				if (info != null) {
					networkAvailable = info.isConnected() && info.isAvailable();
				}

			}

			WNSLog.i(TAG, "onAlarmTime(" + actionName
					+ "): networkAvailable = " + networkAvailable);

			// Without a network the alarm is only re-armed; no heartbeat or login is tried.
			if (!networkAvailable) {
				startSinglePushTimer(actionName);
			} else if (mLoginState != LoginState.ELoggedin && isInBackGround()
					&& !mIsNeedRecovery) {

				// 登陆“未”登录时尝试一次登录
				if (LoginState.ENotLoggedin == mLoginState) {
					WNSLog.w(TAG,
							"onAlarmTime("
									+ actionName
									+ "): Login State is ENotLoggedin, need recovery.");
					acquireWakeLock();
					mLockedNoTimeLimit = true;
					if (!this.recovery()) {
						// nothing to recover, release wake lock later.
						mLockedNoTimeLimit = false;
						delayReleaseWakeLock();
					}
				}

				startSinglePushTimer(actionName);
			} else {
				if (actionName
						.equals("com.tencent.wns.alarm.MASTER")) {
					WNSLog.i(TAG, "onAlarmTime(): masterPushAlarm, mPowerSavingStatus = "
							+ mPowerSavingStatus);

					if (masterPushAlarm != null) {
						// In the background the wake lock is held without a time limit until the
						// heartbeat result arrives, or until the forced release.
						if (isInBackGround()) {
							acquireWakeLock();
							mLockedNoTimeLimit = true;
						}

						int HB_INTERVAL = GlobalManager.Instance()
								.getSettings().heartbeat_interval;
						if (isPowerSaving) {
							HB_INTERVAL = GlobalManager.Instance()
									.getSettings().heartbeat_interval_idle;
						}
						final boolean resu = SessionManager.Instance()
								.sendBackGroundHeartBeat();

						// If no heartbeat was sent, no result will come to clear the flag, so
						// release is scheduled here.
						if (!resu) {
							// heartbeat not sent, release wake lock later.
							mLockedNoTimeLimit = false;
							delayReleaseWakeLock();
						}

						masterPushAlarm.setAlarm(HB_INTERVAL, this);
					} else {
						WNSLog.e(TAG, "masterPushAlarm == null");
					}
				} else if (actionName.equals("com.tencent.wns.alarm.SLAVE")) {
					WNSLog.i(TAG, "onAlarmTime(): slavePushAlarm, mPowerSavingStatus = "
							+ mPowerSavingStatus);

					if (slavePushAlarm != null) {
						int HB_INTERVAL = GlobalManager.Instance()
								.getSettings().heartbeat_interval;
						if (isPowerSaving) {
							HB_INTERVAL = GlobalManager.Instance()
									.getSettings().heartbeat_interval_idle;
						} else {
							// In power-saving mode the slave session gets no keep-alive and only
							// its alarm is re-armed.
							SessionManager.Instance().onSlavePushTimerExpired();
						}

						slavePushAlarm.setAlarm(HB_INTERVAL, this);
					} else {
						WNSLog.e(TAG, "slavePushAlarm == null");
					}

				}
			}
		}
		// 默认启动方式
		else {
			// The alarm may arrive before initialize, so the alarm's context is adopted for the
			// wake lock.
			if (mContext == null) {
				mContext = context;
			}

			acquireWakeLock();
			mLockedNoTimeLimit = true;
			WNSLog.i(TAG, "onAlarmTime(): login state = "
					+ mLoginState.name());

			// 本地程序被中断掉
			if (!mStarted) {
				WNSLog.e(TAG, "onAlarmTime("
								+ actionName
								+ "), mStarted = false, this maybe a recovery from termination.");

				mIsNeedRecovery = true;
			} else {
				WNSLog.e(TAG, "onAlarmTime("
								+ actionName
								+ "), mStarted = true, this maybe a recovery from termination.");

				this.recoveryFromAlarm();
			}
		}
	}

	/**
	 * called by Alarm Service: the next Event time that WNS will call onAlarmTime().
	 */
	public long onAlarmTime(AlarmService alarm) {
		// The return value is the delay until the next alarm: the idle or normal heartbeat
		// interval, or -1 for an alarm that is neither.
		checkPowerSavingMode();
		boolean isPowerSaving = isInPowerSavingMode();
		long eventTime = -1;

		if (alarm == masterPushAlarm) {
			WNSLog.i(TAG, "onAlarmTime: masterPushAlarm");
			if (isPowerSaving) {
				// In power-saving mode the master alarm reopens the session instead of sending a
				// push keep-alive.
				SessionManager.Instance().open();
			} else {
				SessionManager.Instance().onMasterPushTimerExpired();
			}
			eventTime = (isPowerSaving) ? GlobalManager.Instance().getSettings().heartbeat_interval_idle
					: GlobalManager.Instance().getSettings().heartbeat_interval;
		} else if (alarm == slavePushAlarm) {
			WNSLog.i(TAG, "onAlarmTime: slavePushAlarm");
			if (!isPowerSaving) {
				SessionManager.Instance().onSlavePushTimerExpired();
			}
			eventTime = (isPowerSaving) ? GlobalManager.Instance().getSettings().heartbeat_interval_idle
					: GlobalManager.Instance().getSettings().heartbeat_interval;
		}
		return eventTime;
	}

	/**
	 * 心跳结果：省电模式下失败时 1s 后重试一次，再失败则关闭主 session。
	 */
	public void onHeartBeatResult(boolean succeed) {

		// resend hearbeat in power saving mode...

		if (!succeed && isInPowerSavingMode() && null != mServiceHandler) {
			// The first failure schedules one retry after 1 s and returns without releasing the
			// wake lock; a second failure closes the master session.
			if (!mMasterSessionHBRetried) {
				mMasterSessionHBRetried = true;
				mServiceHandler.removeMessages(Event_Retry_HB);
				if (AndroidDevice.Instance().isNetworkAvailable()) {
					mServiceHandler.sendEmptyMessageDelayed(Event_Retry_HB, 1000/* 1s */);
					return;
				} else {
					WNSLog.e(TAG, "try to resend heart beat, but network was not available.");
				}
			} else {
				WNSLog.i(TAG, "Heart beat retry failed in power saving mode, socket maybe unsuable, close the session and reopen later.");
				// 1: master session
				SessionManager.Instance().closeSession(1);
			}
		}

		// 后台时处理心跳结果，释放唤醒锁
		if (isInBackGround()) {
			// Background results go through the service thread, where HandleHBResultInBG ends the
			// unlimited wake-lock hold.
			final Message msg = Message.obtain();

			msg.what = Event_HB_InBG;

			mServiceHandler.sendMessage(msg);

		}
	}

	public void onPushReceiver() {
		// A push received in the background keeps the device awake for Release_Wakelock_Delay.
		if (isInBackGround()) {
			acquireAndDelayReleaseWakeLock();
		}
	}

	private void acquireAndDelayReleaseWakeLock() {

		// Does nothing before the service thread exists, because the release could not be
		// scheduled.
		if (null != mServiceHandler) {
			// refresh timer for release wake lock
			// keep wake lock for a while, in case recovery from termination.
			mServiceHandler.removeMessages(Event_Release_Wakelock);
			// The forced release is cancelled too, so this call starts a plain 5 s window.
			mServiceHandler.removeMessages(Event_ForceRelease_Wakelock);

			acquireWakeLock();

			mServiceHandler.sendEmptyMessageDelayed(Event_Release_Wakelock,
					Release_Wakelock_Delay);
		}
	}

	public void reportWtLoginResult(final int ret) {
		final Statistic statistic = WnsCollector.Instance().createWnsStatistic();
		statistic.setValue(WnsKeys.CommandId, "wns.internal.login.wt");
		// The account is taken from the current login task; on paths that already cleared it the
		// statistic has no target account.
		if (null != mLoginTask) {
			statistic.setValue(WnsKeys.ToUIN, mLoginTask.mUserAccount);
		}
		long wtLoginTimeCost = System.currentTimeMillis() - wtLoginStartTime;
		// Example: a WT login measured at 300,000 ms is reported as 120,000 ms.
		if (wtLoginTimeCost > MAX_HBTimeout_InBG) {
			WNSLog.e(TAG, "WtLogin COSTTIME = " + wtLoginTimeCost + "ms, THIS is UNSCIENTIFIC!");
			wtLoginTimeCost = MAX_HBTimeout_InBG;
		}
		statistic.setValue(WnsKeys.Frequency, 1);
		statistic.setValue(WnsKeys.TimeCost, wtLoginTimeCost);
		statistic.setValue(WnsKeys.ResultCode_i, ret);
		statistic.setValue(WnsKeys.Detail, Oicq.peekSyncDetail() + "," + Oicq.peekNetworkDetail());
		WnsCollector.Instance().collect(statistic);
		// Forces immediate delivery instead of waiting for the collector's batching.
		WnsCollector.Instance().forceDeliver();
		WnsCollector.Instance().flush();
	}

	public void notifyConnectionState(final int state) {
		mConnectionState = state;
		if (null != mServiceHandler) {
			// Only the latest state matters, so an undelivered earlier update is replaced.
			mServiceHandler.removeMessages(Event_ConnState_Update);

			final Message msg = Message.obtain();

			msg.what = Event_ConnState_Update;

			mServiceHandler.sendMessage(msg);
		}
	}

	public int getConnectionState() {
		return mConnectionState;
	}

	/**
	 * Check A2Available.
	 */
	public boolean isA2Availbe(String userAccount) {
		return mWtLoginHandler.tryAutoLogin(userAccount);
	}

	public boolean isB2Avaible(String userAccount) {
		final WnsType.UserInfo userInfo = DataModule.Instance()
				.getUserInfoByAccount(userAccount);
		// B2 login info is stored by uin; when no user info is known, the account itself is used
		// as the uin.
		final String uin = (userInfo != null) ? userInfo.getUin() : userAccount;
		return GlobalManager.Instance().getB2LoginInfo(uin) != null;
	}

	public boolean isFastLogin() {
		// Only a login whose task is still alive counts; after the task is nulled this returns
		// false.
		return null != mLoginTask
				&& (mLoginTask.mLoginOpType == WnsConst.LoginOpType.FAST_TRY);
	}

	// 保持唤醒状态
	protected void acquireWakeLock() {

		synchronized (mLock) {
			// Holding a non-null lock makes repeated acquires no-ops; no lock can be created
			// before a context exists.
			if (null != mContext && null == mWakeLock) {
				WNSLog.w(TAG, "Wakelock ACQUIRED :)");
				final PowerManager manager = (PowerManager) mContext
						.getApplicationContext().getSystemService(
								Context.POWER_SERVICE);
				// A partial wake lock keeps the CPU running while the screen may be off.
				mWakeLock = manager.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "wns");

				mWakeLock.acquire();
			}
		}
	}

	protected void releaseWakeLock() {
		synchronized (mLock) {
			// Nulling the field lets the next acquireWakeLock create a new lock.
			if (null != mWakeLock) {
				WNSLog.w(TAG, "Wakelock RELEASED :)");
				mWakeLock.release();
				mWakeLock = null;
			}
		}
	}

	protected void delayReleaseWakeLock() {
		if (null != mServiceHandler) {
			// Replaces any pending release, so the 5 s delay counts from the latest call.
			mServiceHandler.removeMessages(Event_Release_Wakelock);
			mServiceHandler.sendEmptyMessageDelayed(
					Event_Release_Wakelock, Release_Wakelock_Delay);
		}
	}

	/**
	 * Runs on the service thread; every timer, login step and wake-lock release in this class goes
	 * through it.
	 */
	private final class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The tick re-posts itself, so the 2 s cycle continues until the Looper quits.
			case Common_Timer_Expired:
				checkRequestsTimeout();
				// perform regular work every time in current timer task.
				performRegularWork();

				final Message timerMsg = Message.obtain(mServiceHandler,
						Common_Timer_Expired);
				if (null != timerMsg) {
					mServiceHandler.sendMessageDelayed(timerMsg, Check_Interval);
				}
				break;
			case Event_Login:
				HandleLogin();
				break;
			case Test_IP_Speed:
				testIPSpeed();
				break;
			case Event_HB_InBG:
				HandleHBResultInBG();
				break;
			case Event_ConnState_Update:
				HandleConnStateUpdate();
				break;
			case Event_Release_Wakelock:
				// Under a no-time-limit hold the release is postponed, but a forced release
				// MAX_HBTimeout_InBG later bounds how long the lock can stay.
				if (!mLockedNoTimeLimit) {
					releaseWakeLock();
				} else {
					// force release the wake lock later in case it is never released
					mServiceHandler.sendEmptyMessageDelayed(Event_ForceRelease_Wakelock, MAX_HBTimeout_InBG);
				}
				break;
			case Event_ForceRelease_Wakelock:
				// Clears the flag so later normal releases work again.
				mLockedNoTimeLimit = false;
				releaseWakeLock();
				break;
			case Event_Retry_HB:
				retryHBInPowerSavingMode();
				break;
			}
		}
	}

	public void startLogoutTimeoutThread() {
		logoutTimeoutThread = new Thread() {
			public void run() {
				try {
					// Waits 2.1 s for the server's logoff reply; an interrupt from
					// notifyLogoutTimeout ends the wait early, and local cleanup with a listener
					// callback follows in both cases.
					Thread.sleep(2100);
				} catch (InterruptedException e) {}

				SessionManager.Instance().close();

				doAfterLogout(0, true);
				logoutTimeoutThread = null;
			}
		};
		logoutTimeoutThread.start();
	}

	public Thread getLogoutTimeoutThread() {
		return logoutTimeoutThread;
	}

	public void notifyLogoutTimeout() {
		Thread thread = getLogoutTimeoutThread();
		// Interrupting ends the sleep early, so the waiting thread closes sessions and finishes
		// logout at once.
		if (null != thread && thread.isAlive()) {
			try {
				thread.interrupt();
			} catch (Exception e) {
			}
		}
	}
}
