/*
 * Sends a logoff for the current UID under B2 encryption, but executeRequest goes ahead only while
 * the service manager reports the logged-in state. In any other state it reports error 524 through
 * notifyError and returns no packet. The success and failure callbacks both call
 * notifyLogoutTimeout, so callers get the same signal for either outcome.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.WnsListener;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginOff;

public class LogoffRequest extends Request {

    private static final String TAG = LogoffRequest.class.getName();

    WnsListener Listener = null;

    public LogoffRequest(int timeOut) {
        super(timeOut);
        this.command = "wns.logoff";
        Listener = GlobalManager.Instance().getWnsListener();
    }

    @Override
    void requestSuccess(QmfDownstream result) {
        ServiceManager.Instance().notifyLogoutTimeout();
    }

    /**
     * Checks the login state before anything is built, so a logged-out call never reaches
     * buildBusiData; the null return matches what the base returns when building fails.
     */
    public byte[] executeRequest() {
        if (ServiceManager.LoginState.ELoggedin != ServiceManager
                .Instance().getLoginState()) {
            notifyError(524);
            WNSLog.i(TAG,
                    "ServiceManager.LoginState.ELoggedin != ServiceManager.Instance().getLoginState()");
            return null;
        } else {
            return super.executeRequest();
        }
    }

    @Override
    byte[] buildBusiData() {
        byte[] uid = GlobalManager.Instance().getUID();
        // The UID is sent twice: as raw bytes and as its ASCII-string form.
        WnsCmdLoginOff req = new WnsCmdLoginOff(uid,
                Util.bytesToASCIIString(uid));
        cryptor = new B2Cryptor(GlobalManager.Instance().getGTKEY_B2());
        return WupTool.encodeWup(req);
    }

    @Override
    void requestFailed(int errCode) {
        ServiceManager.Instance().notifyLogoutTimeout();
    }
}
