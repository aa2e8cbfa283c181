/*
 * Uploads an already encoded log payload unchanged as the request body. The command is
 * "wns.forceReportLog" when forced and "wns.reportlog" otherwise, with optional compression. A
 * timeout of 0 is passed, success is ignored and failure is only logged.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public class LogReportRequest extends Request {
	public static final String TAG = LogReportRequest.class.getName();

	byte[] busiData = null;
	
	public LogReportRequest(byte[] busiData, boolean needCompress, boolean isForceCMD){
		super(0);
		this.command = isForceCMD ? "wns.forceReportLog" : "wns.reportlog";
		this.busiData = busiData;	
		this.needCompress = needCompress;
	}
	
	public LogReportRequest(byte[] busiData, boolean needCompress){
		this(busiData, needCompress, false);
	}
	
	@Override
	void requestSuccess(QmfDownstream sendData2Server) {
	}

	@Override
	void requestFailed(int errCode) {
		WNSLog.e(TAG, "requestFailed errCode = "+errCode);
	}

	@Override
	byte[] buildBusiData() {
		return busiData;
	}

}
