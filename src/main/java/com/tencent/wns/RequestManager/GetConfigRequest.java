/*
 * Requests the server configuration for this app and applies it. buildBusiData sends the app id
 * and the cookies from the last answer, using the EMPTY cryptor. A non-empty configuration in the
 * reply replaces the stored config and cookies, marks the IP speed test as not done and reports 0
 * to ServiceManager.
 */
package com.tencent.wns.RequestManager;

import QMF_PROTOCAL.mobile_get_config_req;
import QMF_PROTOCAL.mobile_get_config_rsp;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

import java.util.Map;

public class GetConfigRequest extends Request {
	private static final String TAG = GetConfigRequest.class.getName();
	String keygetConfig = "getConfig";

	public GetConfigRequest(int timeOut) {
		super(timeOut);
		command = "wns.getconfig";
	}

	void requestSuccess(QmfDownstream sendData2Server) {
	   WNSLog.i("SendDataCallback","GetConfigRequest WnsCode = "+sendData2Server.WnsCode);
        // A non-zero WnsCode or an empty body is ignored here, and onUpdateConfig is not called in
        // that case.
        if(sendData2Server.WnsCode == 0 && sendData2Server.BusiBuff!=null && sendData2Server.BusiBuff.length > 0)
        {
            mobile_get_config_rsp rsp = WupTool.decodeWup(mobile_get_config_rsp.class, sendData2Server.BusiBuff);
            if(rsp == null) {
            	WNSLog.e(TAG,"mobile_get_config_rsp null");
            }
            else {
            	Map<String, byte[]>  config = rsp.getConfig();
            	// An empty map leaves the stored config and cookies unchanged and triggers no
            	// update callback.
            	if (!config.isEmpty()) {
           			GlobalManager.Instance().setConfigCookies(rsp.cookies);
    	           	GlobalManager.Instance().setConfig(config);
    	           	
    	           	ServiceManager.Instance().updataeIPSpeedTestState(ServiceManager.TaskState.NotDone);//需要重测速
    	           	ServiceManager.Instance().onUpdateConfig(0);
           		 }
            }
        }	
	}

	void requestFailed(int errCode) {
		// Passes the error code to the same callback that success reports 0 to.
		ServiceManager.Instance().onUpdateConfig(errCode);		
	}

	byte[] buildBusiData() {
        mobile_get_config_req getConfigReq = new mobile_get_config_req((int)GlobalManager.Instance().getAppId(), 0, GlobalManager.Instance().getConfigCookies());  
        cryptor = new EmptyCryptor();
        return WupTool.encodeWup(getConfigReq);
	}
}
