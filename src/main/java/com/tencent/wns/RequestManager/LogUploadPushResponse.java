/*
 * Answers a log-upload push by sending back the stored time and status, WUP-encoded and encrypted
 * with the global B2 key. Its success and failure callbacks do nothing, and whether a reply is
 * awaited comes from the constructor argument.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadRsp;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public class LogUploadPushResponse extends Request {
    int time = 0;
    int status = 0;

    public LogUploadPushResponse(int timeOut, int time, int status, boolean needResponse) {
        super(timeOut);
        this.command = "wns.logupload";
        this.time = time;
        this.status = status;
        this.needResponse = needResponse;
    }

    @Override
    void requestSuccess(QmfDownstream result) {
        return;
    }

    @Override
    void requestFailed(int errCode) {
        return;
    }

    @Override
    byte[] buildBusiData() {
        // The stored time is sent, followed by the stored status.
        WnsCmdLogUploadRsp req = new WnsCmdLogUploadRsp(time, status);

        // Replacing the default NoneCryptor here makes buildRequestPacket encrypt with B2 and
        // attach the global B2 cookie.
        cryptor = new B2Cryptor(GlobalManager.Instance().getGTKEY_B2());
        return WupTool.encodeWup(req);
    }

}
