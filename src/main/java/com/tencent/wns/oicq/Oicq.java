/*
 * Keeps the sign-in module's state in static fields, so there is one of each per process. The four
 * service objects exist from class load, and their getters always hand out those same instances.
 * Helper stays null until init has run, so code that uses it must come after init; getInitState
 * tells whether it has.
 */
package com.tencent.wns.oicq;

import android.content.Context;

import com.tencent.wns.Network.AndroidDevice;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtHelper;

/**
 * Entry to the WT sign-in module: holds its helper and one instance of each service, and routes
 * the helper's later results to them.
 */
public class Oicq {

	public enum InitState {NotAvalible, Initializing, Avalible}

	public static Context theContext = null;
	public static WtHelper Helper = null;

	/**
	 * volatile so a thread polling getInitState sees the change made inside the synchronized init
	 * without taking the lock.
	 */
	private static volatile InitState initState = InitState.NotAvalible;
	private static final Login loginService = new Login();
	private static final UserInfo userInfoService = new UserInfo();
	private static final StatePass statePassService = new StatePass();
	private static final Register registerService = new Register();
	private static String syncDetail = "";

	public static InitState getInitState() {
		return initState;
	}

	/**
	 * Loads the stored tickets and creates the helper; the state is Avalible once this returns.
	 */
	public static synchronized void init(Context context, Event.OicqEvent.OnInitComplete handler) {
		// Only the first call does the work; later calls go straight to the handler, so init may
		// be called from several places.
		if (initState == InitState.NotAvalible) {
			// If TicketBook.init or the WtHelper constructor throws, the state stays Initializing,
			// and later calls skip the setup and report -1 to their handler.
			initState = InitState.Initializing;
			theContext = context;
			TicketBook.init(context);
			Helper = new WtHelper(context, new WtHelper.Listener() {
				public void OnLogin(String account, long appId, long dstAppId, int sigMap, long subAppId, WUserSigInfo sig, int ret) {
					// From this path the sixth argument to onLoginFinished is always null.
					loginService.onLoginFinished(account, appId, dstAppId, sigMap, subAppId, null, sig, ret);
				}

				public void OnRefreshPicture(String account, byte[] picture, int ret) {
					loginService.onVerifyCodeRefreshed(account, picture, ret);
				}

				public void OnVerifyCode(String account, int ret) {
					// Both code callbacks go to the StatePass service, each with two null
					// arguments.
					statePassService.onVerifyCode(account, null, null, ret);
				}

				public void OnCloseCode(String account, int ret) {
					statePassService.onCloseCode(account, null, null, ret);
				}
			});
			initState = InitState.Avalible;
		}
		// The handler gets 0 when the helper is ready and -1 otherwise; a null handler is allowed.
		if (handler != null) {
			handler.onInitComplete(initState == InitState.Avalible ? 0 : -1);
		}
	}

	public static Login getLoginService() {
		return loginService;
	}

	public static UserInfo getUserInfoService() {
		return userInfoService;
	}

	public static StatePass getStatePassService() {
		return statePassService;
	}

	public static Register getRegisterService() {
		return registerService;
	}

	/**
	 * Empty string before init, so callers can log the result without checking for null.
	 */
	public static String GetLastErrorMsg() {
		return Helper != null ? Helper.GetLastErrorMsg() : "";
	}

	public static void setSyncDetail(String detail) {
		syncDetail = detail;
	}

	/**
	 * Returns the last text given to setSyncDetail, or "" if there has been none.
	 */
	public static String peekSyncDetail() {
		return syncDetail;
	}

	/**
	 * Built on each call from the current APN, so it reflects network changes between calls.
	 */
	public static String peekNetworkDetail() {
		return "apn=" + AndroidDevice.Instance().getAPN();
	}
}
