/*
 * Builds the "wns.login" request that trades the user's ST key for B2 credentials, and handles its
 * answer. buildBusiData wraps the UID in a login request and sets an STCryptor over the ST key.
 * Without signature info or an ST key it returns null. A decoded reply stores the account, B2,
 * GTKEY_B2 and UID in GlobalManager, reports result 0 to ServiceManager and pushes out statistics.
 * Failures report their code through the same ServiceManager callback.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.Statistic.WnsCollector;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginRsp;

public class B2Request extends Request{
	private static final String TAG = B2Request.class.getName();
	
	public B2Request(int timeOut) {
		super(timeOut);
		this.command = "wns.login";
		WNSLog.i(TAG,"B2Request init");
	}

	void requestSuccess(QmfDownstream stream) {
		if (stream.BusiBuff.length != 0) {
			WNSLog.i(TAG, "didRequestSuccess BusiBuff.length = "+ stream.BusiBuff.length);
            WnsCmdLoginRsp rsp = WupTool.decodeWup(WnsCmdLoginRsp.class, stream.getBusiBuff());  
            if( rsp == null) {
            	WNSLog.e(TAG,"WnsCmdLoginRsp null");
            	// A reply that cannot be decoded is treated as failure 539, the same code used for
            	// an empty reply.
            	requestFailed(539);
            }
            else {            	
				GlobalManager.Instance().setB2LoginInfo(GlobalManager.Instance().getUserAccount(), rsp.B2, rsp.GTKEY_B2, rsp.UID);
				ServiceManager.Instance().onB2LoginResult(0);
				
				statistic("wns.internal.login.b2", stream, "protocol = "+this.getProtocol(), 1);
				// Collected statistics are delivered and flushed right after a successful login.
				WnsCollector.Instance().forceDeliver();
				WnsCollector.Instance().flush();
			}
		} else {
			// An empty reply is reported as failure 539, as TransferRequest does.
			requestFailed(539);
		}
	}

	void requestFailed(int errCode) {
		WNSLog.e(TAG,"B2Request didRequestFailed errCode = "+errCode);
		ServiceManager.Instance().onB2LoginResult(errCode);
	
		statistic("wns.internal.login.b2", errCode, "protocol = "+this.getProtocol());
	}

	byte[] buildBusiData() {
		WNSLog.i(TAG,"B2Request buildBusiData");
		byte[] UID = GlobalManager.Instance().getUID();
		WnsCmdLoginReq wnsCmdLoginReq = new WnsCmdLoginReq(UID,
				null/*loginData*/, 0/*otherLoginFlag*/,
				Util.bytesToASCIIString(UID)/*strCustomUID*/);
		byte[] stKey = null;
		if (GlobalManager.Instance().getWUserSigInfo() != null) {
			stKey = GlobalManager.Instance().getWUserSigInfo()._userSt_Key;
		}
		if ( stKey != null) {
			// The cryptor must be set before the body is returned, so the body is sent under the
			// ST key.
			cryptor = new STCryptor(stKey);
			return WupTool.encodeWup(wnsCmdLoginReq);
		}
		return null;
	}
}
