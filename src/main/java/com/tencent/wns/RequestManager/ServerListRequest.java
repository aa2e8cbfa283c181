/*
 * Requests the server list with a one-byte body encrypted under the B2 key. A successful answer
 * goes to ServerListResponse, the same handler RequestManager uses for wns.serverlist pushes, and
 * a failure is only logged.
 */
package com.tencent.wns.RequestManager;

import android.util.Log;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Configuration.ServerListResponse;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public class ServerListRequest extends Request
{
	private static final String TAG = ServerListRequest.class.getName();

	public ServerListRequest(int timeOut)
	{
		super(timeOut);
		command = "wns.serverlist";
	}

	void requestSuccess(QmfDownstream rsp)
	{
		ServerListResponse.Instance().handlePush(rsp);
	}

	void requestFailed(int errCode)
	{
		Log.e(TAG, "requestFailed");
	}

	byte[] buildBusiData()
	{
        byte[] buff = new byte[1];
        
        cryptor = new B2Cryptor(GlobalManager
                                         .Instance().getGTKEY_B2());
        
        return buff;
	}
}
