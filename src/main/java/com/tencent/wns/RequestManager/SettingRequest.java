/*
 * Builds the wns.setting request, which is sent unencrypted through NoneCryptor and which
 * RequestManager lets through before the session is available.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdSettingReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdSettingRsp;

public class SettingRequest extends Request
{
	private static final String TAG = SettingRequest.class.getName();
	WnsCmdSettingReq settingReq = null;

	public SettingRequest(int timeout)
	{
		super(timeout);
		settingReq = new WnsCmdSettingReq(0);
		command = "wns.setting";
		cryptor = new NoneCryptor();
		WNSLog.i(TAG, "SettingRequest init");
	}

	void requestSuccess(QmfDownstream rsp)
	{
		// An empty body is logged and skipped before decoding; a body that fails to decode is only
		// logged.
		if(rsp.BusiBuff.length == 0)
		{
			WNSLog.e(TAG, "handlePush stream.BusiBuff.length = 0");
			return;
		}		
		WnsCmdSettingRsp request = WupTool.decodeWup(WnsCmdSettingRsp.class, rsp.BusiBuff);
		if(request == null)
		{
			WNSLog.e(TAG, "WnsCmdSettingRsp null");
		}

	}

	void requestFailed(int errCode)
	{
		WNSLog.e(TAG, "requestFailed errCode = " + errCode);
	}

	byte[] buildBusiData()
	{
		// A fresh WnsCmdSettingReq(0) is encoded on every build.
		settingReq = new WnsCmdSettingReq(0);
		return WupTool.encodeWup(settingReq);
	}
}
