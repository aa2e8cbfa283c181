/*
 * Runs one server connection as a small state machine: 0 disconnected, 1 handshake in progress, 2
 * handshake done. Public calls from any thread wrap work in Request objects. They run at once on
 * the channel's worker thread, whose id onStart records, and otherwise go onto that channel's
 * message queue, which OnMsgProc drains. connect() takes the server profile ServerManager keeps,
 * swaps between TCP and HTTP channels to match its protocol, and posts MSG_CONNECT. OnConnect then
 * sends a handshake whose listener either finishes at state 2 or follows one redirect. Failures go
 * through sendHandShakeFailed and reConnect until the profile has no IP left, and each connect and
 * open-session attempt is reported as a statistic.
 */
package com.tencent.wns.Session;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Configuration.IpInfo;
import com.tencent.wns.Configuration.IpInfoManager;
import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.Network.HttpConnection;
import com.tencent.wns.Network.IConnection;
import com.tencent.wns.Network.IConnectionCallback;
import com.tencent.wns.Network.TCPConnection;
import com.tencent.wns.OnDataSendListener;
import com.tencent.wns.RequestManager.B2Cryptor;
import com.tencent.wns.RequestManager.B2Request;
import com.tencent.wns.RequestManager.GetConfigRequest;
import com.tencent.wns.RequestManager.HandShakeRequest;
import com.tencent.wns.RequestManager.HeartBeatReqeust;
import com.tencent.wns.RequestManager.LogoffRequest;
import com.tencent.wns.RequestManager.OnRequestCompleteListener;
import com.tencent.wns.RequestManager.PushRegisterRequest;
import com.tencent.wns.RequestManager.PushResponseRequest;
import com.tencent.wns.RequestManager.Request;
import com.tencent.wns.RequestManager.RequestManager;
import com.tencent.wns.RequestManager.SpeedTestReportRequest;
import com.tencent.wns.RequestManager.TransferRequest;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.Statistic.WnsCollector;
import com.tencent.wns.Statistic.WnsKeys;
import com.tencent.wns.Statistic.concept.Statistic;
import com.tencent.wns.Tools.Message;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.WnsConst;
import com.tencent.wns.jce.PUSHAPI.Push;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Session meant one connect
 */

public class Session implements Message.MsgProc,IConnectionCallback{
	private static final String TAG = Session.class.getName();
	
	// message used to notify worker thread
	private static final int MSG_PRE_CONNECT  = 0x01;
	private static final int MSG_SEND_REQUEST = 0x02;
	private static final int MSG_DISCONNECT   = 0x03;
	
	//extra read timeout granted to a request on timeout reason 530
	private static int REQUEST_ADD_TIME_OUT = 10 * 1000;
	
	/**
	 * Set from outside by setSessionId and passed to every SessionManager callback, so that
	 * manager can tell which session a result belongs to.
	 */
	private int mSessionId = 0;
	// the request manager of this session which manage by this session
	private RequestManager mReqMgr = null;
	// the connect channel of this session
	private IConnection mConn = null;
	
	/**
	 * Proxy address handed to every mConn.connect call. Only reConnect assigns it, when it
	 * switches to an HTTP channel: a wap network with a non-null proxy IP and a port above zero
	 * keeps the proxy, and anything else clears both to null and 0.
	 */
	private String mProxyIP = null;
	private int   mProxyPort = 0;
	/**
	 * Passed into the HandShakeRequest to ask the server for a redirect. connect() ends by setting
	 * it to true, and the handshake listener sets it to false before reconnecting to a redirect
	 * target, so that second handshake does not ask again.
	 */
	private boolean mIsNeedRedirect = true;
	/**
	 * True while connected to a redirect target. It makes heartbeats, handshakes and statistics
	 * report REDIRECT_IP as the IP type, and in sendHandShakeFailed it limits the redirect to a
	 * single try before falling back to the saved profile.
	 */
	private boolean mIsRedirecting = false;
	/**
	 * With mDebugIpInfo set, MSG_CONNECT dials the debug address instead of the profile.
	 * Handshakes then never ask for a redirect, and a failed handshake reports 516 without any
	 * retry.
	 */
	private boolean mDebugMode = false;
	private IpInfo  mDebugIpInfo = null;
	// 0 = disconnected, 1 = handshake initing, 2 = handshake inited
	private int mCurState = 0;
	/**
	 * These codes extend the message set above. postMessage queues each one, and OnMsgProc
	 * dispatches it on the channel's worker thread.
	 */
	private static final int MSG_CHECK_TIMEOUT = 0x04;
	private static final int MSG_RECEIVE       = 0x05;
	private static final int MSG_ERROR         = 0x06;
	private static final int MSG_TIMEOUT       = 0x07;

	private static final int MSG_CONNECT       = 0x08;
	/**
	 * Id of the channel's worker thread, recorded in onStart. Every post* method compares it with
	 * the current thread to choose between running inline and queueing. While it is still 0,
	 * callers on other threads always queue.
	 */
	private long mConnThreadID = 0;

	/**
	 * Set when a connect or handshake is requested while state is 1. The next handshake failure
	 * then starts one fresh connect() instead of retrying the same path. Each successful handshake
	 * clears it.
	 */
	private boolean mHasCacheConnectReq = false;
	
	private ServerManager mServerManager = null;
	private ServerManager.ServerProfile mServerprofile = null;
	/**
	 * Copy of the profile taken just before following a redirect. sendHandShakeFailed copies it
	 * back when the redirected connection fails.
	 */
	private ServerManager.ServerProfile mServerprofileBfRedict = null;
	/**
	 * Stamped when MSG_CONNECT is handled. statistic() reports the time since then as the connect
	 * cost.
	 */
	private long mConnectStartTime = 0;
	
	/**
	 * Starts on a TCP channel to the domain on port 80; connect() may replace the
	 * channel once ServerManager picks a server.
	 */
	public Session(){
		mServerManager = new ServerManager();
		// ServerProfile is an inner class of ServerManager, so it must be created through that
		// instance.
		mServerprofile = mServerManager.new ServerProfile();
        mServerprofile.mIP = "wns.qq.com";
        mServerprofile.mPort = 80;
        mServerprofile.mProtocol = WnsConst.TCP_PROTOCOL;
		mReqMgr = new RequestManager();
		// The channel gets this session as its callback but is not started here. start() or the
		// first sendHandShake starts it, and onStart then supplies the worker thread id.
		mConn = new TCPConnection(this);
		mReqMgr.setConnectionChannel(mConn);
	}
		
	/**
	 * Re-registers the callback before starting, so a started channel reports onStart and all
	 * events to this session.
	 */
	public void start(){
		if(mConn != null){
			mConn.setCallback(this);
			mConn.start();
		}
	}
	
	public void setSessionId(int sessionid){
		mSessionId = sessionid;
	}
	
	public int getSessionId(){
		return mSessionId;
	}
	
	public int getWeight(){
		return mReqMgr.getWeight();
	}
	
	public boolean isEmpty(){		
		return mReqMgr.isEmpty();
	}
		
	public void sendCacheRequest(){
		mReqMgr.SendCacheData();
	}		
		
	public void addLogReport(OnRequestCompleteListener handler){
		mReqMgr.addLogReport(handler);
	}
	
	/**
	 * Returns true at once when no request is pending. Otherwise the result only says whether the
	 * check was queued, because the check itself runs later on the worker thread.
	 */
	public boolean checkRequestsTimeout(){
		if(mReqMgr.isEmpty())
			return true;
		
		return postMessage(MSG_CHECK_TIMEOUT,null,0);
	}
	
	//disconnect in background; reconnect only if requests remain
	public void pauseInBackGround(){
		WNSLog.w(TAG,"pauseInBackGround");
		// In state 2 the connection is dropped and requests are kept. setSessionAvailable gets
		// false as its second argument, whereas close() passes true. mCurState stays 2 here, so
		// control falls through to the empty check below.
		if(mCurState == 2){
			disConnect();
			mReqMgr.setSessionAvailable(false,false);//remain requests
			mReqMgr.remainRequest();//remain requests
		}
		
		// A handshake is already underway, so only the reconnect flag is set and the state is left
		// alone.
		if(mCurState == 1){
			mHasCacheConnectReq = true;//handshake pending
			WNSLog.w(TAG,"pauseInBackGround mCurState == WnsConst.HANDSHAKE_INITING_STATE.handshake pending");
			return;
		}
		
		// Trace: state 2 with no pending requests goes to state 0 and marks the network broken.
		// State 2 with pending requests reconnects, and connect() moves it to state 1.
		if(mReqMgr.isEmpty()){
			mCurState = 0;
			GlobalManager.Instance().setNetBroken(true);
		}
		else
			postConnectRequest();
	}
	
	/**
	 * Returns true without doing anything in state 2 when the APN is unchanged, debug mode is off
	 * and no redirect is asked. In state 1 it only sets the reconnect flag. Otherwise it moves to
	 * state 1 and connects. The stored mIsNeedRedirect is later overwritten by connect().
	 */
	public boolean sendHandShake(boolean isNeedRedirect){
		WNSLog.i(TAG, "sendHandShake");
		// The first handshake can be the call that starts the channel, so its worker thread exists
		// before messages are posted to it.
		if(mConn.isRunning() == false){//session really start
			mConn.setCallback(this);
			mConn.start();
		}
		
		if(mCurState == 2){
			// After this disconnect mCurState is still 2, so the state-1 check below is skipped
			// and a new connect is started.
			if (mServerManager.isAPNChanged() || mDebugMode || isNeedRedirect ) {//APN is changed
				WNSLog.w(TAG, "sendHandShake mCurState == WnsConst.HANDSHAKE_INITED_STATE.APN is changed.Force disconnect and connect again!");
				disConnect();
				mReqMgr.setSessionAvailable(false,false);//remain requests
				mReqMgr.remainRequest();//remain requests
			}
			else {
				WNSLog.w(TAG, "sendHandShake mCurState == WnsConst.HANDSHAKE_INITED_STATE.APN is not changed.Just return!");
				return true;
			}
		}
		
		if(mCurState == 1){
			mHasCacheConnectReq = true;//handshake pending
			WNSLog.w(TAG, "sendHandShake mCurState == WnsConst.HANDSHAKE_INITING_STATE.handshake pending");
			return true;
		}
		mCurState = 1; //change state to initing
		mIsNeedRedirect = isNeedRedirect;
		return postConnectRequest();
	}
	
	
	/**
	 * The IP type is REDIRECT_IP while on a redirect target and otherwise comes from
	 * ServerManager. The power-saving flag is sent as byte 1 or 0.
	 */
	public boolean sendHeartBeat(){
		WNSLog.i(TAG,"sendHeartBeat for session " + mSessionId);
		byte ipType;
		if(mIsRedirecting == true)
			ipType = (byte)WnsConst.REDIRECT_IP;
		else
			ipType = (byte)mServerManager.getIPType(mServerprofile);
		int apn = AndroidDevice.Instance().getAPNValue();
		byte operatorType = (byte)AndroidDevice.Instance().getOperatorByAPN(apn);
		HeartBeatReqeust request = new HeartBeatReqeust(
				              GlobalManager.Instance().getUID(),
				              GlobalManager.Instance().getSettings().heartbeat_timeout,
				              new B2Cryptor(GlobalManager.Instance().getGTKEY_B2()),
				              ipType,
				              operatorType,
				              ServiceManager.Instance().isInPowerSavingMode() ? (byte)1 : (byte)0,
					          GlobalManager.Instance().isShamHeartBeat());
		return handleRequest(request);
	}
	
	public boolean sendData(byte[] busiData, String command, boolean needCompress, int timeOut, OnDataSendListener SendDataCallback) {
		TransferRequest request = new TransferRequest(busiData,
		                                              command, 
                                                      needCompress, 
                                                      timeOut,
                                                      SendDataCallback);
		WNSLog.i(TAG, "sendData command = " + command);
		return handleRequest(request);
	}
	
	public boolean logOff(){
		LogoffRequest request = new LogoffRequest(1000);
		WNSLog.i(TAG, "log off");
		return handleRequest(request);
	}
	
	public boolean disConnect(){
		WNSLog.i(TAG,"disConnect");
		return postDisconnectRequest();
	}
	
	public boolean b2Login(){
		WNSLog.i(TAG,"b2Login");
		B2Request request = new B2Request(GlobalManager.Instance().getSettings().request_timeout);
		return handleRequest(request);
	}
	
	public boolean registerPush( boolean onoff, int pushFlag){
		WNSLog.i(TAG,"registerPush");
		PushRegisterRequest request = new PushRegisterRequest(
				                           GlobalManager.Instance().getSettings().request_timeout,
				                           onoff,
				                           pushFlag);
		return handleRequest(request);
	}
	
	public boolean updateSetting(){
		WNSLog.i(TAG,"updateSetting");
		GetConfigRequest request = new GetConfigRequest(GlobalManager.Instance().getSettings().request_timeout);
		return handleRequest(request);
	}
	
	public boolean reportSpeedTest(List<WnsIpInfo> iplist){
		WNSLog.i(TAG,"reportSpeedTest");
		SpeedTestReportRequest request = new SpeedTestReportRequest(GlobalManager.Instance().getSettings().request_timeout,
				iplist);
		return handleRequest(request);
	}
	
	/**
	 * A null request is refused with false and nothing is queued.
	 */
	public boolean rspLogCtrl(Request req){
		WNSLog.i(TAG,"rspLogCtrl");
		return req == null ? false: handleRequest(req);
	}
	
	public boolean rspPush(Push push){
		WNSLog.i(TAG,"rspPush");
		boolean ret = false;
		if(push != null){
			PushResponseRequest request = new PushResponseRequest(push, 0);
			ret = handleRequest(request);
		}
		return ret;
	}
	
	/**
	 * Every request passes through here. On the worker thread it goes straight to mReqMgr and true
	 * is returned. From other threads it is queued. If the queue refuses it (no channel, or a full
	 * queue), the request is told of the failure through notifyError(520) and false is returned.
	 */
	private boolean handleRequest(Request request){
		WNSLog.i(TAG,"handleRequest(in session) : command = " + request.getCommand() 
				+ ", seqNO = " + request.getSeqNo()
				+ ", sessionID = " + mSessionId);
		
		if( Thread.currentThread().getId() == mConnThreadID ){
			mReqMgr.handleRequest(request);			
			return true;
		} else {
			boolean success = postMessage(MSG_SEND_REQUEST, request,0);
			if(!success)
				request.notifyError(520);
			return success;
		}
	}
	
	/**
	 * Same thread rule as handleRequest. When queued, the MSG_PRE_CONNECT handler calls connect()
	 * on the worker thread.
	 */
	private boolean postConnectRequest(){
		WNSLog.d(TAG,"postConnectRequest Thread.currentThread().getId() = " + Thread.currentThread().getId() + ", mConnThreadID = " + mConnThreadID);
		if( Thread.currentThread().getId() == mConnThreadID ){
			connect();
			return true;
		}else{
			return postMessage(MSG_PRE_CONNECT,null, 0);
		}
	}
	
	/**
	 * Disconnects the channel but does not touch mCurState. Callers set the state themselves.
	 */
	private boolean postDisconnectRequest(){
		WNSLog.d(TAG,"postDisconnectRequest Thread.currentThread().getId() = " + Thread.currentThread().getId() + ", mConnThreadID = " + mConnThreadID);
		if( Thread.currentThread().getId() == mConnThreadID ){
			if(mConn != null)
				mConn.disconnect();
			return true;
		}else{
			return postMessage(MSG_DISCONNECT,null, 0);
		}	
	}
 	
	/**
	 * Starts a fresh open-session attempt: ServerManager resets the profile, the channel type is
	 * matched to the profile's protocol, state becomes 1, SessionManager is told, the retry
	 * statistics are zeroed, and MSG_CONNECT is queued. Returns whether that message was accepted.
	 */
	private boolean connect(){
		boolean ret = false;
		if(mConn == null){
			WNSLog.e(TAG, "connect() mConn == null ????? impossible");
		}else{
			// Only a true result from reset clears the redirect flag. mIsNeedRedirect is then
			// forced to true whatever reset returned, so every handshake started from here asks
			// for a redirect unless debug mode is on.
			mIsNeedRedirect = mServerManager.reset( mServerprofile );
			if(mIsNeedRedirect == true)
				mIsRedirecting = false;
			mIsNeedRedirect = true;
			// The protocol of the profile decides the channel type. A changed type
			// means stopping the old channel, handing the new one to mReqMgr, and starting it
			// before any connect message is posted to it.
			if(mConn.getConnectionType() != mServerprofile.mProtocol ){
				mConn.stop();
				if(mServerprofile.mProtocol == WnsConst.TCP_PROTOCOL ){
					mConn = new TCPConnection(this);
				} else if(mServerprofile.mProtocol == WnsConst.HTTP_PROTOCOL ){
					mConn = new HttpConnection(this);
				}
				mReqMgr.setConnectionChannel(mConn);
				mConn.start();	
			}
			// State is set here as well as in sendHandShake, so reconnects started by errors or
			// timeouts also count as a handshake in progress.
			mCurState = 1;
			SessionManager.Instance().onConnectStarted(mSessionId);
			startOpenSessionStatistic();
			ret = postMessage(MSG_CONNECT,null, 0);
		}
		return ret;
	}
	
	/**
	 * Retry after a failed connect or handshake. nReason is 0 for a connect failure, 1 for a
	 * handshake failure or 2 for a wrong package, and the same value indexes mReasonMsgList. The
	 * failure is logged to the open-session trail, and ServerManager is told so it can update the
	 * profile.
	 */
	private boolean reConnect(int nReason)
	{
		boolean ret = false;
		updateOpenSessionStatistic(nReason); //for statistic
		
		mServerManager.notifyFailed(nReason, mServerprofile);
		// A null IP after notifyFailed ends the attempt. An HTTP channel is swapped for a new TCP
		// channel, so the next connect starts on TCP as the constructor does.
		if(mServerprofile.mIP == null){//no server left, handshake failed
			if(mConn.getConnectionType() == WnsConst.HTTP_PROTOCOL ){
				mConn.stop();
				mConn = new TCPConnection(this);
				mReqMgr.setConnectionChannel(mConn);
				mConn.start();			
			}
			// SessionManager and the open-session statistic both get 516. The session then drops
			// to state 0 with its requests marked unavailable.
			SessionManager.Instance().onSessionInitedResult(mSessionId,516);
			stopOpenSessionStatisic(516);//end session connection event
			mCurState = 0;
			mReqMgr.setSessionAvailable(false,false);//update requests and mSendBuffer
		}
		else
		{
			// Proxy settings are only recomputed when switching to HTTP. Example: on a wap network
			// with a proxy IP but port 0, both are cleared and HTTP connects directly.
			if(mConn.getConnectionType() != mServerprofile.mProtocol ){
				mConn.stop();
				if( mServerprofile.mProtocol == WnsConst.HTTP_PROTOCOL ){
					mConn = new HttpConnection(this);
					
					if(IpInfoManager.Instance().isWap()){
		    			mProxyIP = IpInfoManager.Instance().getProxyIp();
		    			mProxyPort = IpInfoManager.Instance().getProxyPort();
		    			if( mProxyIP != null && mProxyPort > 0 ){
		    				WNSLog.i(TAG, "WnsConst.HTTP_PROXY_CONNECTION_TYPE mProxyIP = " + mProxyIP + ",mProxyPort" + mProxyPort);
		    			}
		    			else{
		    				WNSLog.i(TAG, "WnsConst.HTTP_DIRECT_CONNECTION_TYPE mProxyIP = " + mProxyIP + ",mProxyPort" + mProxyPort);
		    				mProxyIP = null;
		    				mProxyPort = 0;
		    			}
		    		} else {
		    			mProxyIP = null;
		    			mProxyPort = 0;
		    		}
					
				}else if(mServerprofile.mProtocol == WnsConst.TCP_PROTOCOL ){
					mConn = new TCPConnection(this);
				}
				
				mReqMgr.setConnectionChannel(mConn);
				mConn.start();	
			}
			// Unlike connect(), this path leaves state, SessionManager and the retry counter
			// alone, so nRetryTimes keeps counting across retries within one open-session attempt.
			ret = postMessage(MSG_CONNECT,null, 0);
		}
		return ret;
	}
	
	/**
	 * Runs on the channel's worker thread for every queued message. MSG_ERROR carries the socket
	 * status in wParam. MSG_TIMEOUT carries the cookie boxed in lParam and the reason in wParam.
	 */
	@Override
	public void OnMsgProc(int uMsg, Object lParam, int wParam) {
		if(uMsg == MSG_PRE_CONNECT){
			connect();
		} else if(uMsg == MSG_DISCONNECT){
			if(mConn != null)
				mConn.disconnect();
		} else if(uMsg == MSG_SEND_REQUEST){
			mReqMgr.handleRequest((Request)lParam);
		} else if(uMsg == MSG_CHECK_TIMEOUT){
			mReqMgr.checkRequestsTimeout();
		} else if(uMsg == MSG_RECEIVE){
			mReqMgr.OnRecv((byte[])lParam);
		} else if(uMsg == MSG_ERROR){
			internalOnError(wParam);
		} else if(uMsg == MSG_TIMEOUT){
			internalOnTimeout((Integer)lParam,wParam);
		} else if(uMsg == MSG_CONNECT){
			// The debug address is stored as bytes and is converted to a string before dialing.
			// Both branches use the connect timeout from the settings.
			mConnectStartTime = System.currentTimeMillis();
			if(mDebugMode == true && mDebugIpInfo != null)
				mConn.connect(Util.IPToString(mDebugIpInfo.ip),mDebugIpInfo.port,mProxyIP,mProxyPort,GlobalManager.Instance().getSettings().connect_timeout);
			else
				mConn.connect(mServerprofile.mIP,mServerprofile.mPort,mProxyIP,mProxyPort,GlobalManager.Instance().getSettings().connect_timeout);
		}
	}
	
	@Override
	public boolean onStart(long threadId) {
		WNSLog.d(TAG, "onStart threadId = " + threadId);
		mConnThreadID = threadId;
		return true;
	}
	
	@Override
	public boolean OnConnect(boolean bSuccess, int errorCode, String resolveIP){
		WNSLog.i(TAG, "OnConnect "+bSuccess+", sessionID : "+ mSessionId + ", current APN : " + AndroidDevice.Instance().getAPN());
		statistic(bSuccess,errorCode);
		
		if(resolveIP != null && mServerprofile != null && mServerprofile.mIP != null){
			// Compares against the literal domain name installed by the constructor, so profiles
			// holding plain IPs skip the backup check.
			if(mServerprofile.mIP.equals("wns.qq.com")){//only check domain
				mServerManager.checkbackupIPIsUnique(resolveIP);//should be check firstly
			}
		}

		if(bSuccess == true){
			byte ipType;
			if(mIsRedirecting == true)
				ipType = (byte)WnsConst.REDIRECT_IP;
			else
				ipType = (byte)mServerManager.getIPType(mServerprofile);
			int apn = AndroidDevice.Instance().getAPNValue();
			byte operatorType = (byte)AndroidDevice.Instance().getOperatorByAPN(apn);
			HandShakeRequest request;
			// Debug handshakes always pass false for the redirect request. The other arguments
			// match the normal branch.
			if(mDebugMode == true){
				request = new HandShakeRequest(false,
		                new HandShakeListener(),
		                GlobalManager.Instance().getSettings().hand_shake_time_out,
		                ipType,
		                operatorType,
		                ServiceManager.Instance().isInPowerSavingMode() ? (byte)1 : (byte)0);
			} else {
				request = new HandShakeRequest(mIsNeedRedirect,
		                new HandShakeListener(),
		                GlobalManager.Instance().getSettings().hand_shake_time_out,
		                ipType,
		                operatorType,
		                ServiceManager.Instance().isInPowerSavingMode() ? (byte)1 : (byte)0);
			}
			mReqMgr.handleRequest(request);
			mConn.wakeUp();
		}
		else{
			WNSLog.w(TAG, "OnConnect = false");
			sendHandShakeFailed(0); //connect fail type			
		}
		return true;
	}
	
	@Override
	public boolean OnDisconnect(){
		WNSLog.e(TAG, "OnDisconnect");
		return true;
	}
	
	/**
	 * Precedence: a cached connect request wins, then debug mode, then a normal retry through
	 * reConnect, then the redirect fallback. Example: a redirected connection fails with reason 1,
	 * so the flag clears, the saved profile returns and MSG_CONNECT is queued. If that fails too,
	 * mIsRedirecting is false and reConnect(1) runs.
	 */
	private void sendHandShakeFailed(int nReason){
		if(mHasCacheConnectReq == true){
			WNSLog.w(TAG, "mHasCacheConnectReq == true ,connect again");
			mHasCacheConnectReq = false;
			connect();
		}else{
			if(mDebugMode == true){
				SessionManager.Instance().onSessionInitedResult(mSessionId,516);
				mCurState = 0;
				mReqMgr.setSessionAvailable(false, false);
			}
			else if(mIsRedirecting == false){
				WNSLog.w(TAG, "reconnect");
				reConnect(nReason);
			} else {//just try one time
				WNSLog.w(TAG, "redirect ip sendHandShakeFailed nReason = " + nReason + ", so use original ip again!");
				mIsRedirecting = false;
				mServerprofile.mIP = mServerprofileBfRedict.mIP;
				mServerprofile.mPort = mServerprofileBfRedict.mPort;
				mServerprofile.mProtocol = mServerprofileBfRedict.mProtocol;
				// Queued directly rather than through connect(), so reset is skipped, state stays
				// 1 and the retry trail goes on.
				postMessage(MSG_CONNECT,null, 0);
			}
		}
	}
	
	/**
	 * Reason 514: requests are made unavailable and the connection dropped. With a network,
	 * SessionManager decides whether requests and all queued send data are cleared before
	 * reconnecting. Without one, state becomes 0 and the network is marked broken. Reasons 527 and
	 * 515 fail one request and drop its pending send data. Reason 530 extends that request's read
	 * timeout. Other reasons do nothing. The result is always true.
	 */
	public boolean internalOnTimeout(int dwCookie, int nReason){
		WNSLog.e(TAG, "internalOnTimeout dwCookie = " + dwCookie +",nReason = " + nReason);
		if(nReason == 514){
			mReqMgr.setSessionAvailable(false, false);
			disConnect();
			if(AndroidDevice.Instance().isNetworkAvailable()){
				boolean mRequestClear = SessionManager.Instance().onSendDataTimeOut(mSessionId);
				
				if(mRequestClear == true){
					mReqMgr.setSessionAvailable(false, true);//update requests and mSendBuffer
					mConn.removeAllSendData();
				}
				connect();
			}
			else{
				mCurState = 0;
				GlobalManager.Instance().setNetBroken(true);
			}			
		}
		else if(nReason == 527 || nReason == 515){ 
			mReqMgr.notifyReadTimeout(dwCookie);//notify client timeout
			mConn.removeSendData(dwCookie);
		}
		else if(nReason == 530){
			// REQUEST_ADD_TIME_OUT is 10 * 1000, giving the request 10000 more milliseconds of
			// read timeout.
			mReqMgr.addReadTimeout(dwCookie,REQUEST_ADD_TIME_OUT);
		}
		
		return true;
	}
	@Override
	public boolean OnTimeOut( int dwCookie, int nReason ){	
		WNSLog.d(TAG,"OnTimeOut Thread.currentThread().getId() = " + Thread.currentThread().getId() + ", mConnThreadID = " + mConnThreadID);
			if( Thread.currentThread().getId() == mConnThreadID ){
				return 	internalOnTimeout(dwCookie,nReason);
			}else{
				return postMessage(MSG_TIMEOUT,Integer.valueOf(dwCookie), nReason);	
			}		
	}
	
	@Override
	public boolean OnRecv(byte[] pcBuf){
		return postRecv(pcBuf);
	}
	
	/**
	 * Received bytes are handed to mReqMgr on the worker thread, so parsing stays on that thread.
	 */
	private boolean postRecv(byte[] pcBuf){
		WNSLog.d(TAG,"postRecv Thread.currentThread().getId() = " + Thread.currentThread().getId() + ", mConnThreadID = " + mConnThreadID);
		if( Thread.currentThread().getId() == mConnThreadID ){
			return mReqMgr.OnRecv(pcBuf);		
		}else{
			return postMessage(MSG_RECEIVE,pcBuf, 0);
		}				
	}
		
	/**
	 * In state 1 the pending handshake request is removed and the failure is retried, with reason
	 * 2 for status 526 and reason 1 otherwise. States 0 and 2 take the other branch: requests are
	 * kept, and status 521 ends at state 0 with the status reported to SessionManager. Any other
	 * status reconnects when the network is up and either the app is in the foreground or requests
	 * wait, and otherwise moves to state 0 with the network marked broken.
	 */
	private boolean internalOnError( int socketStatus ){
		WNSLog.e(TAG, "internalOnError socketStatus = " + socketStatus);
		boolean bRet = false;		
		if(mCurState == 1){	//handshake error
			WNSLog.e(TAG, "internalOnError mCurState == WnsConst.HANDSHAKE_INITING_STATE, error = " + socketStatus);
			mReqMgr.removeHandshakeRequest();
			if(socketStatus == 526)
				sendHandShakeFailed(2);  //wrong package fail type
			else
				sendHandShakeFailed(1);  //handshake fail type
		}
		else{//connect error
			mReqMgr.setSessionAvailable(false, false);
			mReqMgr.remainRequest();
			if (socketStatus == 521){
				WNSLog.e(TAG, "internalOnError socketStatus == WnsError.DNS_FAIL");
				mCurState = 0;
				SessionManager.Instance().onSessionInitedResult( mSessionId, socketStatus );
			}else{
				if(AndroidDevice.Instance().isNetworkAvailable() == true &&
					(ServiceManager.Instance().isInBackGround() == false || mReqMgr.isEmpty() == false)){
					connect();
				}
				else{
					mCurState = 0;
					GlobalManager.Instance().setNetBroken(true);
				}
				// True only on the non-521 connect-error path. Handshake errors and status 521
				// return false.
				bRet = true;
			}
		}		
		return bRet;
	}
	
	@Override
	public boolean onError( int socketStatus ){
		WNSLog.d(TAG,"onError Thread.currentThread().getId() = " + Thread.currentThread().getId() + ", mConnThreadID = " + mConnThreadID);
		if ( Thread.currentThread().getId() == mConnThreadID ) {
			return internalOnError(socketStatus);
		}else{
			return postMessage(MSG_ERROR,null, socketStatus);
		}
	}
	
	/**
	 * Wakes the channel only after the queue accepted the message. It returns false when there is
	 * no channel or the queue is full, and nothing is retried.
	 */
	private boolean postMessage(int uMsg, Object lParam, int wParam){
		boolean ret = false;
		if(mConn == null)
		{
			WNSLog.e(TAG, "postMessage " +uMsg + " mConn == null!!!!");
			ret = false;
		}
		else
		{
			ret = mConn.PostMessage(uMsg, lParam, wParam, this);
			if(!ret)
			{
				WNSLog.e(TAG, "mMessage must be full!!!!uMsg = " + uMsg);
			}
			else
				mConn.wakeUp();	
		}
		return ret;
	}
	
	
	public int getState(){
		return mCurState;
	}
	
	/**
	 * Unlike the pause paths, passes true as the second argument to setSessionAvailable and stops
	 * the channel's thread.
	 */
	public void close(){
		mCurState = 0;
		mReqMgr.setSessionAvailable(false, true);//update requests and mSendBuffer
		mConn.stop();
	}
		
	/**
	 * Only stores the address. It takes effect the next time MSG_CONNECT is handled.
	 */
	public void setDebugIP(byte[] ipAddr, int port){
		mDebugMode = true;
		mDebugIpInfo = new IpInfo(ipAddr, port, 0, 0);
	}
	
	/**
	 * A non-null address enters debug mode and handshakes without a redirect. Null leaves debug
	 * mode and handshakes with one. Either way, a session in state 2 is forced to reconnect,
	 * because sendHandShake treats debug mode or a redirect request as cause.
	 */
	public void switchDebugIP(byte[] ipAddr, int port)
	{
		if(ipAddr != null)
		{
			mDebugMode = true;
			mDebugIpInfo = new IpInfo(ipAddr, port, 0, 0);
			sendHandShake(false);
		}
		else
		{
			mDebugMode = false;
			mDebugIpInfo = null;
			sendHandShake(true);
		}
	}
	
	/**
	 * Returns the manager's map object itself, so callers see the live map.
	 */
	public ConcurrentHashMap<Integer, Request>  getRequestMap(){
		return mReqMgr.getRequestMap();
	}
	
	public boolean addRequest(Request request){
		return handleRequest(request);
	}

	@Override
	public boolean onSendBegin(int dwCookie) {
		return mReqMgr.onSendBegin(dwCookie);
	}

	@Override
	public boolean onSendEnd(int dwCookie) {
		return mReqMgr.onSendEnd(dwCookie);
	}
	
	/**
	 * Completes the handshake. An empty body counts as success with no decode. A body that fails
	 * to decode is only logged and state stays 1. A redirect list that is not empty, outside debug
	 * mode, uses only its first entry.
	 */
	private class HandShakeListener implements OnDataSendListener{
		HandShakeListener(){
			
		}
		
		@Override
		public void onDataSendSuccess(QmfDownstream stream) {
			if(stream.BusiBuff.length != 0){
				WnsCmdHandShakeRsp response = WupTool.decodeWup(WnsCmdHandShakeRsp.class, stream.BusiBuff);
				if(response == null){
					WNSLog.e(TAG, "WnsCmdHandShakeRsp null");
				}else{
					WNSLog.w(TAG, "HandShake success clientinfo = " + response.clientinfo + ",uprinciple = " + (int)response.uprinciple);					
					GlobalManager.Instance().setIpPrinciple(response.uprinciple);
					if(response.redirect.size() > 0 && mDebugMode == false){
						WnsIpInfo wnsip = response.redirect.get(0);
						IpInfo ipInfo = IpInfoManager.toIpInfo(wnsip, 0);
						response.redirect.clear();
						String ip = Util.IPToString(ipInfo.ip);
						// A redirect to the address already in use counts as an ordinary success,
						// with no reconnect.
						if(mServerprofile.mIP.equals(ip)){
							WNSLog.w(TAG, "redirect is the same as mServerprofile.mIP---" + ip);
							mCurState = 2;
							mHasCacheConnectReq = false;
							SessionManager.Instance().onSessionInitedResult(mSessionId,0);
							stopOpenSessionStatisic(0);
						} else {
							// The profile is saved first so sendHandShakeFailed can restore it.
							// Only IP and port change and the protocol is kept. State stays 1
							// until the redirected handshake finishes.
							mIsRedirecting = true;
							mServerprofileBfRedict = mServerManager.new ServerProfile();
							mServerprofileBfRedict.mIP = mServerprofile.mIP;
							mServerprofileBfRedict.mPort = mServerprofile.mPort;
							mServerprofileBfRedict.mProtocol = mServerprofile.mProtocol;
							mServerprofile.mIP = ip;
							mServerprofile.mPort = ipInfo.port;
							mIsNeedRedirect = false;
							if( mProxyIP != null ){
								WNSLog.i(TAG,"HandShake return redirect to " + mServerprofile.mIP + " : " + mServerprofile.mPort + ", proxy " + mProxyIP + " :" + mProxyPort);
							} else {
								WNSLog.i(TAG,"HandShake return redirect to " + mServerprofile.mIP + " : " + mServerprofile.mPort);
							}
							// Posted on the channel directly rather than through postMessage, so a
							// refused message is not logged.
							mConn.PostMessage(MSG_CONNECT, null, 0, Session.this);
							mConn.wakeUp();
						}
					}else{
						WNSLog.i(TAG, "HandShake response,no need redirect");
						mCurState = 2;
						mHasCacheConnectReq = false;
						SessionManager.Instance().onSessionInitedResult(mSessionId,0);
						stopOpenSessionStatisic(0);
					}
				}
			}else{
				WNSLog.w(TAG, "HandShake response BusiBuff.length = 0");
				mCurState = 2;
				mHasCacheConnectReq = false;
				stopOpenSessionStatisic(0);
				SessionManager.Instance().onSessionInitedResult(mSessionId,0);
			}
		}

		@Override
		public void onDataSendFailed(int errCode) {
			WNSLog.w(TAG, "HandShakeListener onDataSendFailed errCode = " + errCode);
			sendHandShakeFailed(1);//handshake fail type
		}		
	}
	
	/**
	 * Reports one connect attempt. TimeCost is measured from mConnectStartTime, and the result
	 * code is 0 on success or the channel's error code on failure.
	 */
	private void statistic(boolean success,int errorCode){
		Statistic wnsStatistic = WnsCollector.Instance().createWnsStatistic();
		wnsStatistic.setValue(WnsKeys.CommandId, "wns.internal.connect");
		wnsStatistic.setValue(WnsKeys.Qua, GlobalManager.Instance().getQua());
		wnsStatistic.setValue(WnsKeys.APN, AndroidDevice.Instance().getAPN());
		wnsStatistic.setValue(WnsKeys.ToUIN, GlobalManager.Instance().getCachedUin());		
        wnsStatistic.setValue(WnsKeys.Timestamp, System.currentTimeMillis()/1000);
        wnsStatistic.setValue(WnsKeys.ServerIP, mServerprofile.mIP);
        wnsStatistic.setValue(WnsKeys.Port, mServerprofile.mPort);
        wnsStatistic.setValue(WnsKeys.AppId, GlobalManager.Instance().getAppId());
        wnsStatistic.setValue(WnsKeys.ReleaseVersion, GlobalManager.Instance().getVersionString());
        wnsStatistic.setValue(WnsKeys.Build, GlobalManager.Instance().getBuildNumber());
        wnsStatistic.setValue(WnsKeys.TimeCost, System.currentTimeMillis() - mConnectStartTime);
        wnsStatistic.setValue(WnsKeys.ResultCode_i, success? 0 : errorCode );
        byte ipType;
		if(mIsRedirecting == true)
			ipType = (byte)WnsConst.REDIRECT_IP;
		else
			ipType = (byte)mServerManager.getIPType(mServerprofile);
        wnsStatistic.setValue(WnsKeys.Detail, "IP type = "+ipType);
		WnsCollector.Instance().collect(wnsStatistic);
	}
	
	/**
	 * Counts the numbered entries in mOpenSessionDetail for the current open-session attempt.
	 * startOpenSessionStatistic zeroes it.
	 */
	private int nRetryTimes = 0; //use this var to monitor connection soft failed
	private long mOpenSessionTime = 0;
	private String mOpenSessionDetail = null;
	private void startOpenSessionStatistic(){
		nRetryTimes = 0;
		mOpenSessionTime = System.currentTimeMillis();
		mOpenSessionDetail = new String("");
	}
	/**
	 * Only reasons 0 to 2 add an entry, and they index mReasonMsgList. Example: the first
	 * handshake failure appends "No.1:IP = …,failReason = handshake fail,…;".
	 */
	private void updateOpenSessionStatistic(int nReason){
		if(nReason <= 2){
			nRetryTimes++;
			
			byte ipType;
			if(mIsRedirecting == true)
				ipType = (byte)WnsConst.REDIRECT_IP;
			else
				ipType = (byte)mServerManager.getIPType(mServerprofile);
			if(mOpenSessionDetail == null)
				mOpenSessionDetail = new String("");
			
			String ip = new String("");
			int port = 0;
			int protocol = 0;
			
			if(mServerprofile != null){
				ip = mServerprofile.mIP;
				port = mServerprofile.mPort;
				protocol = mServerprofile.mProtocol;
			}
			
			mOpenSessionDetail += "No."+nRetryTimes+":"+
			                      "IP = "+ip+
			                      ",Port = "+port+
			                      ",Protocol = "+protocol+
			                      ",APN = "+AndroidDevice.Instance().getAPN()+
			                      ",Ip type = "+ipType+
			                      ",failReason = "+mReasonMsgList[nReason]+
			                      ",Network available = "+AndroidDevice.Instance().isNetworkAvailable()+";";
		}
		
	}
	
	/**
	 * Indexed by the failure reason: 0 for connect, 1 for handshake and 2 for a wrong package,
	 * matching the values given to sendHandShakeFailed.
	 */
	private static final String[] mReasonMsgList = new String[]{
		"connect fail",
		"handshake fail",
		"wrong package",
	};
	
	/**
	 * Closes an open-session attempt. Success (errorCode 0) appends a final numbered entry, and
	 * any other code appends a failure note. The whole trail is then reported and logged, with
	 * TimeCost measured from startOpenSessionStatistic.
	 */
	private void stopOpenSessionStatisic(int errorCode){
		if(mOpenSessionDetail == null)
			mOpenSessionDetail = new String("");
		String ip = new String("");
		int port = 0;
		int protocol = 0;
		
		if(mServerprofile != null){
			ip = mServerprofile.mIP;
			port = mServerprofile.mPort;
			protocol = mServerprofile.mProtocol;
		}
		
		if(errorCode == 0){
			nRetryTimes++;
			byte ipType;
			if(mIsRedirecting == true)
				ipType = (byte)WnsConst.REDIRECT_IP;
			else
				ipType = (byte)mServerManager.getIPType(mServerprofile);
			mOpenSessionDetail += "No."+nRetryTimes+":"+
                                  "IP = "+ip+
                                  ",Port = "+port+
                                  ",Protocol = "+protocol+
                                  ",APN = "+AndroidDevice.Instance().getAPN()+
                                  ",Ip type = "+ipType+
                                  " Open Session successfull!";
		}
		else{
			mOpenSessionDetail += "Open Session failed!";
		}
		
		Statistic wnsStatistic = WnsCollector.Instance().createWnsStatistic();
		wnsStatistic.setValue(WnsKeys.CommandId, "wns.internal.opensession");
		wnsStatistic.setValue(WnsKeys.Qua, GlobalManager.Instance().getQua());
		wnsStatistic.setValue(WnsKeys.APN, AndroidDevice.Instance().getAPN());
		wnsStatistic.setValue(WnsKeys.ToUIN, GlobalManager.Instance().getCachedUin());		
        wnsStatistic.setValue(WnsKeys.Timestamp, System.currentTimeMillis()/1000);
        wnsStatistic.setValue(WnsKeys.ServerIP, ip);
        wnsStatistic.setValue(WnsKeys.Port, port);
        wnsStatistic.setValue(WnsKeys.AppId, GlobalManager.Instance().getAppId());
        wnsStatistic.setValue(WnsKeys.ReleaseVersion, GlobalManager.Instance().getVersionString());
        wnsStatistic.setValue(WnsKeys.Build, GlobalManager.Instance().getBuildNumber());
        wnsStatistic.setValue(WnsKeys.TimeCost, System.currentTimeMillis() - mOpenSessionTime);
        wnsStatistic.setValue(WnsKeys.ResultCode_i, errorCode );
        wnsStatistic.setValue(WnsKeys.Detail, mOpenSessionDetail);
		WnsCollector.Instance().collect(wnsStatistic);
		
		WNSLog.w(TAG, mOpenSessionDetail);
	}
}
