/*
 * Answers a server log-control command with a "wns.logcontrol" reply carrying the given time and
 * status. The reply is encrypted under GTKEY_B2. The constructor's flag sets whether the server
 * must respond. Success and failure are only logged.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogControlRsp;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public class LogCtrlResponse extends Request {
	private static final String TAG = LogCtrlResponse.class.getName();
	int time = 0;
	int status = 0;
	
	public LogCtrlResponse(int timeOut, int time, int status, boolean respose) {
		super(timeOut);
		this.time = time;
		this.status = status;
		this.needResponse = respose;
		this.command = "wns.logcontrol";
		WNSLog.i(TAG, "LogCtrlResponse timeOut = "+timeOut);
	}
	
	void requestSuccess(QmfDownstream sendData2Server) {
		if (null == sendData2Server)
		{
			WNSLog.e(TAG,"requestSuccess stream = null");
		}
	}

	void requestFailed(int errCode) {
		WNSLog.e(TAG,"requestFailed errCode = "+errCode);
	}

	byte[] buildBusiData() {
		WnsCmdLogControlRsp wnsCmdLCRSP = new WnsCmdLogControlRsp(time, status);
		// The key comes from the B2 login stored in GlobalManager; if it is null, B2Cryptor
		// returns null from encrypt and decrypt.
		cryptor =  new B2Cryptor(GlobalManager.Instance().getGTKEY_B2());
		return WupTool.encodeWup(wnsCmdLCRSP);
	}
}
