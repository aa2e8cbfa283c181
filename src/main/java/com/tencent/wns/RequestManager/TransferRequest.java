/*
 * Carries a caller-supplied business payload under any command, encrypted with the B2 key, and
 * reports the outcome to an optional OnDataSendListener.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.OnDataSendListener;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsError;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public class TransferRequest extends Request {
	private static final String TAG = TransferRequest.class.getName();
	OnDataSendListener callback;

	public TransferRequest(byte[] buff, String cmd, boolean needCompress,
			int timeOut, OnDataSendListener SendDataCallback) {
		super(timeOut);
		// The buffer is stored as given and returned unchanged by buildBusiData.
		busiData = buff;
		this.command = cmd;
		this.callback = SendDataCallback;
		this.needCompress = needCompress;
	}

	@Override
	void requestSuccess(QmfDownstream rsp)
	{
		// Exceptions thrown by the listener are caught and logged, so they do not escape
		// requestSuccess.
		try
		{
			// A reply with an empty body is reported to the listener as failure 539 rather than as
			// success.
			if (rsp.BusiBuff.length != 0)
				{
				if (callback != null)
					callback.onDataSendSuccess(rsp);
			}
			else
			{
				if (callback != null)
				{
					callback.onDataSendFailed(539);
				}
			}
		}
		catch (Exception e)
		{
			WNSLog.e(TAG, "Transfer request exception", e);
			e.printStackTrace();
		}
	}
	
	@Override
    void requestFailed(int errCode) {
		WNSLog.e(TAG, "requestFailed errCode = "+errCode+WnsError.getErrorMessage(errCode));
		if (callback != null)
        {
    		callback.onDataSendFailed(errCode);
        }
	}

	@Override
	byte[] buildBusiData() {		
		cryptor = new B2Cryptor(GlobalManager
                .Instance().getGTKEY_B2());
		return busiData;
	}
}
