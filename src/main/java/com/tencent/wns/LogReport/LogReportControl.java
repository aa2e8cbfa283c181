/*
 * Answers a pushed log-control command. handlePush decodes the push body; if that yields a request
 * it acknowledges through the current session with a LogCtrlResponse stamped with the configured
 * request timeout and the current time in seconds, otherwise it only logs an error. No field of
 * the decoded request is read. Instance lazily creates one shared object.
 */
package com.tencent.wns.LogReport;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.RequestManager.IPush;
import com.tencent.wns.RequestManager.LogCtrlResponse;
import com.tencent.wns.Session.SessionManager;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogControlReq;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public class LogReportControl implements IPush{

	private static LogReportControl logControl = null;
	private static final String TAG = LogReportControl.class.getName();
	
    public static LogReportControl Instance() {
        if (logControl == null) {
        	logControl = new LogReportControl();
        }
        return logControl;
    }
	@Override
	public void handlePush(QmfDownstream downstream) {
		try{
			WnsCmdLogControlReq logControlReq = WupTool.decodeWup(WnsCmdLogControlReq.class, downstream.BusiBuff);
			if(null == logControlReq) {
				WNSLog.e(TAG, "logControlReq == null");
			}else {
				LogCtrlResponse logCtrlRsp = new LogCtrlResponse(GlobalManager.Instance().getSettings().request_timeout, (int)(System.currentTimeMillis()/1000), 0, false);
				SessionManager.Instance().getSession().rspLogCtrl(logCtrlRsp);
				
			}
		}catch(Exception e) {
			WNSLog.e(TAG, "handlePush fail", e);
		}
	}

}
