/*
 * Sends the "wns.handshake" request and passes the raw reply or the error code to an optional
 * OnDataSendListener. buildBusiData packs the redirect wish as 1 or 0 together with the connection
 * info and uses the EMPTY cryptor. The reply is decoded only for statistics. Those log the first
 * redirect entry's IP and port when one is present, and "no need redirect" otherwise. Any action
 * on a redirect is left to the callback, which gets the reply before it is decoded.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.Configuration.IpInfo;
import com.tencent.wns.Configuration.IpInfoManager;
import com.tencent.wns.OnDataSendListener;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.SdkConnMgrInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo;

public class HandShakeRequest extends Request
{       
	private static final String TAG = HandShakeRequest.class.getName();
	boolean needRedirect = false;
	OnDataSendListener callback = null;
	private byte ipPrinciple = 4;
	private byte apnType = 0;
	private byte isBackground = 0x00;
	
	public HandShakeRequest(boolean needRedirect, OnDataSendListener callback, int timeOut, byte ipPrinciple, byte apnType, byte isBackground)
	{
		super(timeOut);
		this.command = "wns.handshake";
		this.needRedirect = needRedirect;
		this.callback = callback;
		this.ipPrinciple = ipPrinciple;
		this.apnType = apnType;
		this.isBackground = isBackground;
	}
	
	void requestSuccess(QmfDownstream sendData2Server)
	{	
		// The callback runs first, so it sees the reply even when the body is empty or fails to
		// decode.
		if(callback != null)
		{
			callback.onDataSendSuccess(sendData2Server);
		}
		
		if (sendData2Server.BusiBuff.length != 0) 
		{
			WnsCmdHandShakeRsp wnsCmdHandShakeRsp = WupTool.decodeWup(WnsCmdHandShakeRsp.class, sendData2Server.BusiBuff);
			if(wnsCmdHandShakeRsp != null)
			{
				if(wnsCmdHandShakeRsp.redirect.size() > 0)
				{
					// Only the first redirect entry is logged; any further entries are ignored
					// here.
					WnsIpInfo newIP = wnsCmdHandShakeRsp.redirect.get(0);
					IpInfo info = IpInfoManager.toIpInfo(newIP, 0);
					String msg = "need redirect ip = "+Util.IPToString(info.ip)+",port = "+info.port;
					statistic("wns.internal.handshake", sendData2Server, msg);
				}
				else
				{
					String msg = "no need redirect";
					statistic("wns.internal.handshake", sendData2Server,msg);
				}
			}
			else
			{
				String msg = "no need redirect";
				statistic("wns.internal.handshake", sendData2Server,msg);
			}
		}
		else 
		{
			String msg = "no need redirect";
			statistic("wns.internal.handshake", sendData2Server,msg);		
		}
	}

	void requestFailed(int errCode)
	{	
		WNSLog.e(TAG, "didRequestFailed errCode = "+errCode);
		if(callback != null)
		{
			callback.onDataSendFailed(errCode);
		}
		// Failures are logged with the same "no need redirect" text as replies that carry no
		// redirect.
		String msg = "no need redirect";
		statistic("wns.internal.handshake", errCode, msg);
	}

	byte[] buildBusiData()
	{				
		WNSLog.i(TAG, "buildBusiData needRedirect = "+needRedirect+",ipPrinciple = "+ipPrinciple+",apnType ="+apnType+",isBackground = "+isBackground);
		WnsCmdHandShakeReq  sendDataToServer = new WnsCmdHandShakeReq(needRedirect?1:0
				, new SdkConnMgrInfo(ipPrinciple, apnType, isBackground));
		cryptor = new EmptyCryptor();
		return WupTool.encodeWup(sendDataToServer);
	}
}
