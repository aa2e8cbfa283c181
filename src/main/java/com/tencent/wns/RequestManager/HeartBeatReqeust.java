/*
 * Sends the "wns.heartbeat" request and processes what the server piggybacks on the reply. The
 * body carries the UID, the last push time from PushLogic, the connection info and a flag marking
 * redundant heartbeats. buildExtraData adds a config request under "conf_info_req". On success, a
 * non-empty body is handed to PushLogic as a push, and a "conf_info_rsp" entry in Extra updates
 * the config much as GetConfigRequest does. Error 3013 triggers a new push registration.
 */
package com.tencent.wns.RequestManager;

import QMF_PROTOCAL.mobile_get_config_req;
import QMF_PROTOCAL.mobile_get_config_rsp;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.PushLogic.PushLogic;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.Session.SessionManager;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.SdkConnMgrInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHeartBeat;

import java.util.Map;

public class HeartBeatReqeust extends Request {
	private static final String TAG = HeartBeatReqeust.class.getName();

	byte[] UID = null;
	private byte ipPrinciple = 4;
	private byte apnType = 0;
	private byte isBackground = 0x00;
	private boolean isShamHeartBeat = false; /*0:心跳包,1:冗余心跳包*/

	/**
	 * Leaves cryptor unset; the full constructor takes one from the caller.
	 */
	public HeartBeatReqeust(int timeOut){
		super(timeOut);
		WNSLog.i(TAG,"HeartBeatReqeust init");
		this.command = "wns.heartbeat";
	}
	
	public HeartBeatReqeust(byte[] UID, int timeOut, Cryptor cryptor, byte ipPrinciple, byte apnType, byte isBackground, boolean isShamHeartBeat) {
		super(timeOut);		
		WNSLog.i(TAG,"HeartBeatReqeust init");
		this.command = "wns.heartbeat";
		this.cryptor = cryptor;
		this.UID = UID;
		this.ipPrinciple= ipPrinciple;
		this.apnType = apnType;
		this.isBackground = isBackground;
		this.isShamHeartBeat =  isShamHeartBeat;
	}

	void requestSuccess(QmfDownstream sendData2Server)
	{
		WNSLog.i(TAG, "requestSuccess");

		if (sendData2Server!=null ) {
			if ((sendData2Server.BusiBuff!=null) && (sendData2Server.BusiBuff.length > 0)) {				
				// Push data arrives in the body of the heartbeat reply; PushLogic checks the Uin,
				// filters old messages and delivers the rest.
				PushLogic.Instance().handlePush(sendData2Server);
			}
			if ((sendData2Server.Extra!=null) && sendData2Server.Extra.length > 0) {
				UniAttribute uniParameter = new UniAttribute();
				uniParameter.decode(sendData2Server.Extra);			

				// The key mirrors "conf_info_req" written by buildExtraData; a missing entry gives
				// null and skips the update.
				mobile_get_config_rsp rsp = (mobile_get_config_rsp)uniParameter.get("conf_info_rsp");
				Map<String, byte[]> config = rsp != null ? rsp.getConfig() : null;

				if (config != null && !config.isEmpty()) { 
					GlobalManager.Instance().setConfigCookies(rsp.cookies);
					GlobalManager.Instance().setConfig(config);
					// Unlike GetConfigRequest, this path also calls notifyUpdateConfig after
					// storing the new config.
					GlobalManager.Instance().notifyUpdateConfig();

					ServiceManager.Instance().updataeIPSpeedTestState(ServiceManager.TaskState.NotDone);//需要重测速
					ServiceManager.Instance().onUpdateConfig(0);
				}
			}
			
		}
		// Reported as success even when the stream is null or carried neither push data nor
		// config.
		ServiceManager.Instance().onHeartBeatResult(true);
		statistic("wns.internal.heartbeat", sendData2Server, "protocol = "+this.getProtocol());
	}

	void requestFailed(int errCode) {
		WNSLog.e(TAG, "requestFailed errCode = "+errCode);
		if(errCode == 3013)
		{
			// Push registration is redone with the current enabled state and the flag held by
			// PushLogic.
			SessionManager.Instance().registerPush(ServiceManager.Instance().isPushEnabled(), PushLogic.Instance().getPushFlag());
		}
		ServiceManager.Instance().onHeartBeatResult(false);
		statistic("wns.internal.heartbeat"
				, errCode, "protocol = "+this.getProtocol());
	}

	byte[] buildBusiData() {
		WNSLog.i(TAG, "buildBusiData UID = "+Util.bytesToASCIIString(UID));
		long pushTime = PushLogic.Instance().getPushTime();
		// The long push time is narrowed to int, keeping its low 32 bits; the sham flag is sent as
		// byte 1 or 0.
		WnsCmdHeartBeat stWnsCmdHeartBeat = new WnsCmdHeartBeat(this.UID, (int)pushTime,
				new SdkConnMgrInfo(this.ipPrinciple, this.apnType, this.isBackground),Util.bytesToASCIIString(UID),(byte)(this.isShamHeartBeat? 1:0));
		return WupTool.encodeWup(stWnsCmdHeartBeat);
	}

	protected void buildExtraData(UniAttribute extra) {
	        mobile_get_config_req getConfigReq = new mobile_get_config_req((int)GlobalManager.Instance().getAppId(), 0, GlobalManager.Instance().getConfigCookies());        
	        extra.put("conf_info_req", getConfigReq);
	}
	
	@Override
	 public String toString() {
		String str = "";
		str += " seqNO = " + this.getSeqNo();
		str += " command = " + this.command + "";
		str += " enc = " + cryptor.getEncType() + "";
		str += " isShamHeartBeat = " + isShamHeartBeat;
		
		return str;
	}
}
