/*
 * Turns push delivery on or off for the current UID, sending the switch and a push flag encrypted
 * with the user's ST session key. buildBusiData returns null when no session key is available, so
 * executeRequest then builds no packet. When the reply decodes, its UID replaces the global one
 * and the service manager is told registration succeeded. A reply that fails to decode, or an
 * error code, reports failure instead.
 */
package com.tencent.wns.RequestManager;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.Tools.Convert;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterRsp;

public class PushRegisterRequest extends Request {

    private static final String TAG = PushRegisterRequest.class.getName();

    public boolean onoff = true;
    public int pushFlag = 1;

    public PushRegisterRequest(int timeOut, boolean ONorOFF, int pFlag) {
        super(timeOut);
        this.command = "wns.push.register";
        this.onoff = ONorOFF;
        this.pushFlag = pFlag;
        WNSLog.i(TAG, "PUSH-REGISTER init, with ON-OFF = " + onoff + " & flag = " + pFlag);
    }

    @Override
    void requestSuccess(QmfDownstream result) {

        // An empty business buffer produces no callback at all, so onPushRegistered is not called
        // for such a reply.
        if (result.BusiBuff.length != 0) {
            WNSLog.i(TAG, "didRequestSuccess BusiBuff.length = " + result.BusiBuff.length);

            WnsCmdPushRegisterRsp rsp = WupTool.decodeWup(
                    WnsCmdPushRegisterRsp.class, result.getBusiBuff());

            if (rsp == null) {
                WNSLog.e(TAG, "WnsCmdPushRegisterRsp null");
                ServiceManager.Instance().onPushRegistered(false);
            } else {
                // Later requests read this UID in their buildBusiData, so they send the value the
                // server returned.
                GlobalManager.Instance().setUID(rsp.UID);

                System.out.println("PUSH-REGISTER > SUCCESS > UID = " + Convert.bytes2HexStr(rsp.UID));
                ServiceManager.Instance().onPushRegistered(true);

            }
        }

    }

    @Override
    void requestFailed(int errCode) {
        WNSLog.e(TAG, "PUSH-REGISTER didRequestFailed errCode = " + errCode);

        System.out.println("PUSH-REGISTER > FAILED > ERROR = " + errCode);
        ServiceManager.Instance().onPushRegistered(false);

    }


    @Override
    byte[] buildBusiData() {

        byte[] busiData = null;

        WNSLog.i(TAG, "PUSH-REGISTER buildBusiData");

        byte[] uid = GlobalManager.Instance().getUID();

        WnsCmdPushRegisterReq loginReq = new WnsCmdPushRegisterReq(uid,
                null, onoff, false, (short) 0, (short) 0, Util.bytesToASCIIString(uid), pushFlag);

        byte[] sessionKey = null;

        if (GlobalManager.Instance().getWUserSigInfo() != null) {
            sessionKey = GlobalManager.Instance().getWUserSigInfo()._userSt_Key;
        }

        if (sessionKey != null) {
            // With STCryptor, buildRequestPacket sends the ST signature from getWUserSigInfo as
            // the cookie. That object is non-null here because the key was read from it.
            cryptor = new STCryptor(sessionKey);
            busiData = WupTool.encodeWup(loginReq);

            // An empty encoding is replaced by one byte (32), so the payload handed to the base is
            // never empty.
            if (busiData.length == 0)
                busiData = new byte[]{32};
        }
        return busiData;
    }

}
