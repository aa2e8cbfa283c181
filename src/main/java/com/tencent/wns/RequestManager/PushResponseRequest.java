/*
 * Acknowledges a received push by echoing its ptime and Mark together with the UID and a
 * power-saving flag. The acknowledgement is encrypted under B2 and sent without waiting for a
 * reply. Success is only logged. Failure code 3013 starts a new push registration, using the
 * current push-enabled state and push flag.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.PushLogic.PushLogic;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.Session.SessionManager;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.PUSHAPI.Push;
import com.tencent.wns.jce.PUSHAPI.PushRsp;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public class PushResponseRequest extends Request {

    private static final String TAG = PushResponseRequest.class.getName();

    Push push;

    public PushResponseRequest(Push _push, int theTimeOut) {
        super(theTimeOut);
        push = _push;
        needResponse = false;
        command = "wns.pushrsp";
    }

    @Override
    void requestSuccess(QmfDownstream result) {
        WNSLog.i(TAG, "requestSuccess = ");
    }

    @Override
    void requestFailed(int errCode) {
        WNSLog.e(TAG, "requestFailed errCode = " + errCode);
        // Any other error code is only logged.
        if (errCode == 3013) {
            SessionManager.Instance().registerPush(ServiceManager.Instance().isPushEnabled(), PushLogic.Instance().getPushFlag());
        }
    }

    @Override
    byte[] buildBusiData() {
        byte[] uid = GlobalManager.Instance().getUID();
        // The fourth field is 1 while the service is in power-saving mode and 0 otherwise.
        PushRsp rsp = new PushRsp(uid, push.ptime, push.Mark,
                ServiceManager.Instance().isInPowerSavingMode() ? (byte) 1
                        : (byte) 0, Util.bytesToASCIIString(uid));
        cryptor = new B2Cryptor(GlobalManager.Instance().getGTKEY_B2());
        return WupTool.encodeWup(rsp);
    }
}
