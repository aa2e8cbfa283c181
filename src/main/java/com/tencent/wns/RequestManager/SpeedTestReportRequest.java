/*
 * Reports speed-test results for a list of server addresses and tells ServiceManager whether the
 * report succeeded (Done) or failed (NotDone). The caller's list is kept by reference and copied
 * into ipList, minus null entries, when the body is built.
 */
package com.tencent.wns.RequestManager;

import android.util.Log;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdSpeed4TestReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo;

import java.util.ArrayList;
import java.util.List;

public class SpeedTestReportRequest extends Request
{
	private static final String TAG = SpeedTestReportRequest.class.getName();

	List<WnsIpInfo> detectIpList = null;
	ArrayList<WnsIpInfo> ipList = new ArrayList<WnsIpInfo>();

	public SpeedTestReportRequest(int timeOut, List<WnsIpInfo> iplist)
	{
		super(timeOut);
		command = "wns.speed4test";
		detectIpList = iplist;
	}

	@Override
	void requestSuccess(QmfDownstream rsp)
	{
		Log.i(TAG, "Speed Test Report success");
		if (detectIpList != null)
		{
			// Clearing detectIpList empties the very list the caller passed in.
			detectIpList.clear();
			detectIpList = null;
		}
		if (ipList != null)
		{
			ipList.clear();
			ipList = null;
		}
		ServiceManager.Instance().onIPSpeedTest(ServiceManager.TaskState.Done);
	}

	@Override
	void requestFailed(int errCode)
	{
		Log.i(TAG, "Speed Test Report Failed");
		ServiceManager.Instance().onIPSpeedTest(ServiceManager.TaskState.NotDone);
	}

	@Override
	byte[] buildBusiData()
	{
		WnsCmdSpeed4TestReq request = new WnsCmdSpeed4TestReq();
		cryptor = new B2Cryptor(GlobalManager.Instance().getGTKEY_B2());

		// ipList is recreated here because a successful report sets it to null.
		if (ipList == null)
		{
			ipList = new ArrayList<WnsIpInfo>();
		}
		// Null entries are skipped, so only real address records are encoded.
		for (WnsIpInfo ipInfo : detectIpList)
		{
			if (ipInfo != null)
			{
				ipList.add(ipInfo);
			}
		}

		request.speed4test = ipList;

		return WupTool.encodeWup(request);
	}

}
