/*
 * Base for the WNS commands. A subclass supplies the payload and the cryptor in buildBusiData, and
 * executeRequest frames them: buildBusiData, then buildExtraData, then buildRequestPacket.
 * buildRequestPacket stores compression control in the extra attributes, wraps payload and extra
 * in a QmfUpstream, WUP-encodes and encrypts it, and pack prepends the binary header. On a reply,
 * requestComplete unzips a body the server flagged as compressed, then calls requestSuccess, or
 * beforeRequestFail and then requestFailed. Timing fields are set by callers and read by the
 * timeout checks and statistic.
 */
package com.tencent.wns.RequestManager;

import QMF_PROTOCAL.QmfBusiControl;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.Compression.CompressionFactory;
import com.tencent.wns.Compression.ICompression;
import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.Session.SessionManager;
import com.tencent.wns.Statistic.WnsCollector;
import com.tencent.wns.Statistic.WnsKeys;
import com.tencent.wns.Statistic.concept.Key;
import com.tencent.wns.Statistic.concept.Statistic;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.WnsConst;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfClientIpInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class Request {
    private static final String TAG = Request.class.getName();

    /**
     * Drawn from the session manager when the object is created and never reassigned here, so the
     * header, statistics and toString all carry the same number.
     */
    private Integer seqNo = SessionManager.Instance().getSeqNO();

    protected String command;

    /**
     * Subclasses replace this inside buildBusiData. buildRequestPacket reads its type only after
     * that call, to choose the header cookie.
     */
    Cryptor cryptor = new NoneCryptor();
    boolean needResponse = true;
    /**
     * Passed to pack as retain and written as a four-byte header field.
     */
    int flag = 0;
    byte[] busiData = null;// 业务包内容
    /**
     * Filled by buildExtraData and buildExtraDataInner; buildRequestPacket then adds busiCompCtl
     * before encoding it.
     */
    UniAttribute extra = null;

    protected int timeOut = 0;

    /**
     * Size of the last built packet, 0 until executeRequest produces one; reported as RequestSize.
     */
    int WNSBufLength = 0;
    private String mServerIP = null;
    private int mServerPort = 0;

    private int NOT_SUPPORT_COMPRESS = 0;
    private int SUPPORT_COMPRESS = 1;
    protected boolean needCompress = false;

    private int protocol = 0;

    private long initTime = 0;
    private long pushQueueTime = 0;

    private long sendBeginTime = 0;
    private long sendEndTime = 0;

    private long recvBeginTime = 0;
    private long recvEndTime = 0;

    /**
     * Both timeout checks measure from this value. It starts at construction time and can be moved
     * with setSendTime.
     */
    long sendTime = 0;
    long recvTime = 0;

    int sendTimeout = 0;
    int recvTimeout = 0;

    public Request(int theTimeOut) {

        // On a 2G radio, 15000 ms is added. For example, a 30000 ms request then expires after
        // 45000 ms.
        if (AndroidDevice.Instance().is2GRadio()) {
            timeOut = theTimeOut + 15000;
        } else {
            timeOut = theTimeOut;
        }

        sendTimeout = GlobalManager.Instance().getSettings().send_timeout;
        recvTimeout = GlobalManager.Instance().getSettings().recv_timeout;

        initTime = System.currentTimeMillis();

        sendTime = System.currentTimeMillis();

        extra = new UniAttribute();
    }

    public int getReqeustTimeOut() {
        return timeOut;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void addTimeOut(int add) {
        timeOut += add;
    }

    public long getInitTime() {
        return initTime;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public long getPushQueueTime() {
        return pushQueueTime;
    }

    public void setPushQueueTime(long pushQueueTime) {
        this.pushQueueTime = pushQueueTime;
    }

    public long getSendBeginTime() {
        return sendBeginTime;
    }

    public void setSendBeginTime(long sendBeginTime) {
        this.sendBeginTime = sendBeginTime;
    }

    public long getSendEndTime() {
        return sendEndTime;
    }

    public void setSendEndTime(long sendEndTime) {
        this.sendEndTime = sendEndTime;
    }

    public long getRecvBeginTime() {
        return recvBeginTime;
    }

    public void setRecvBeginTime(long recvBeginTime) {
        this.recvBeginTime = recvBeginTime;
    }

    public long getRecvEndTime() {
        return recvEndTime;
    }

    public void setRecvEndTime(long recvEndTime) {
        this.recvEndTime = recvEndTime;
    }

    /**
     * Only WnsCode 0 counts as success. The reply's Extra bytes are decoded to look for the
     * server's busiCompCtl.
     */
    public void requestComplete(QmfDownstream result) {
        try {
            if (result.WnsCode == 0) {
                UniAttribute extra = new UniAttribute();
                extra.decode(result.Extra);

                QmfBusiControl BusiControl = (QmfBusiControl) extra
                        .get("busiCompCtl");

                if (null != BusiControl) {
                    // A compFlag of 1 means the body is zipped. It is swapped in place for the
                    // decompressed bytes before requestSuccess sees it.
                    if (1 == BusiControl.compFlag) { // 解压缩
                        ICompression Compression = CompressionFactory
                                .createCompression(CompressionFactory.METHOD.ZIP);
                        if (null == Compression) {
                            WNSLog.e(TAG, "decompress fail");
                            // If no ZIP compressor can be created, the reply is dropped and
                            // neither callback runs.
                            return;
                        }

                        byte[] busid = Compression
                                .decompress(result.BusiBuff);

                        result.BusiBuff = busid;
                    }


                }

                requestSuccess(result);
            } else {
                // The beforeRequestFail hook, empty here, sees the code before requestFailed does.
                beforeRequestFail(result.getWnsCode());
                requestFailed(result.WnsCode);
            }

        } catch (Exception e) {
            // Exceptions from decoding or from the subclass callbacks are logged here and not
            // passed on to the caller.
            WNSLog.e(TAG, "requestComplete fail", e);
        }

    }

    abstract void requestSuccess(QmfDownstream result);

    abstract void requestFailed(int errCode);

    /**
     * Returns the payload and may replace cryptor. A null return makes executeRequest return null
     * without building a packet.
     */
    abstract byte[] buildBusiData();

    protected void buildExtraData(UniAttribute extra) {
    }

    protected <T> void buildExtraDataInner(String key, T value) {
        extra.put(key, value);
    }

    /**
     * lenBeforeComp holds the uncompressed length whether or not compFlag is set.
     */
    private QmfBusiControl createBusiControl(boolean compFlag, int origLen, int rspCompFlag) {
        QmfBusiControl BusiControl = new QmfBusiControl();
        BusiControl.compFlag = compFlag ? 1 : 0;
        BusiControl.lenBeforeComp = origLen;
        BusiControl.rspCompFlag = rspCompFlag;
        return BusiControl;
    }

    QmfUpstream createQmfUpstream(byte[] busiBuff, byte[] Extra, String qua,
            String deviceInfo) {
        GlobalManager globalManager = GlobalManager.Instance();
        byte[] A2 = { 0 };
        byte[] IP = { 0, 0, 0, 0, 0, 0 };

        Map<Integer, byte[]> extKey = new HashMap<Integer, byte[]>();
        extKey.put(1, A2);

        // The user's A2 signature replaces the one-byte default only when both the signature info
        // and its A2 are present.
        if (globalManager.getWUserSigInfo() != null
                && globalManager.getWUserSigInfo()._A2 != null) {
            A2 = globalManager.getWUserSigInfo()._A2;
        }

        QmfUpstream Upstream = new QmfUpstream(seqNo.intValue(),
                globalManager.getAppId(), this.getUin(), qua, command,
                deviceInfo, new QmfTokenInfo(TokenType.A2, A2, extKey),
                new QmfClientIpInfo((byte) 0, (short) 0, 0, IP), busiBuff, Extra);
        return Upstream;
    }

    /**
     * buildRequestPacket reads this in two places, the upstream and the packet header, so an
     * override changes both.
     */
    protected long getUin() {
        return GlobalManager.Instance().getCachedUin();
    }

    byte[] buildRequestPacket(byte[] busiData, UniAttribute extra, boolean needCompress, int retain) {
        GlobalManager globalManager = GlobalManager.Instance();

        byte[] CookieB2 = null;

        // B2 encryption sends the B2 cookie and ST encryption the ST signature; any other type
        // sends no cookie. ST requires getWUserSigInfo to be non-null.
        if (cryptor.getEncType() == WnsConst.ENC.B2)
        {
            CookieB2 = globalManager.getB2();
        } else if (cryptor.getEncType() == WnsConst.ENC.ST)
        {
            CookieB2 = globalManager.getWUserSigInfo()._userStSig;
        }

        // Stored in extra before extra is encoded, so it travels inside every upstream's Extra
        // bytes. The recorded length is that of the uncompressed payload.
        QmfBusiControl busiCtrl = createBusiControl(needCompress, busiData.length, SUPPORT_COMPRESS);
        extra.put("busiCompCtl", busiCtrl);

        byte[] data;
        // Only the business payload is compressed. The encoded upstream around it is then
        // encrypted as a whole in both branches.
        if (needCompress) {
            ICompression Compression = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP);
            if (null == Compression) {
                // A missing compressor or a null compression result returns null, which
                // executeRequest passes on as no packet.
                return null;
            }

            byte[] compbusid = Compression.compress(busiData);


            if (null == compbusid) {
                return null;
            }

            String Qua = globalManager.getQua();
            byte[] UpData = WupTool.encodeWup(createQmfUpstream(compbusid, extra.encode(), Qua, AndroidDevice.Instance().getDeviceInfo()));
            data = cryptor.encrypt(UpData);

        } else {
            String Qua = globalManager.getQua();
            byte[] UpData = WupTool.encodeWup(createQmfUpstream(busiData, extra.encode(), Qua, AndroidDevice.Instance().getDeviceInfo()));
            data = cryptor.encrypt(UpData);
        }


        // Passing HEADER_VERSION2 makes writeExtraData add its version-2 field. The flag goes in
        // as retain, next to the app id, the UIN and the cookie.
        byte[] result = pack(WnsConst.HEADER_VERSION2, cryptor.getEncType(), retain, globalManager.getAppId(), this.getUin(), CookieB2, data);

        return result;

    }

    /**
     * Writes the WNS marker, a zeroed four-byte slot, the version and encryption bytes, retain,
     * appid, uin, a short length and the cookie, the version's extra fields, and then the body. It
     * then patches the total length into bytes 4 to 7. A null body leaves a header-only packet.
     */
    byte[] pack(char headVer, byte enc, int retain, int appid, long uin,
            byte[] b2, byte[] data) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] head = WnsConst.WNS;
            byte[] fourByte = new byte[4];

            buffer.write(head);
            buffer.write(fourByte);

            buffer.write(headVer);
            buffer.write(enc);
            buffer.write(ByteConvert.intToBytes(retain));
            buffer.write(ByteConvert.intToBytes(appid));

            buffer.write(ByteConvert.longToBytes(uin));
            if (b2 != null) {
                // With no cookie, only a zero length is written.
                buffer.write(ByteConvert.shortToBytes((short) b2.length));
                buffer.write(b2);
            } else {
                buffer.write(ByteConvert.shortToBytes((short) 0));
            }

            writeExtraData(headVer, buffer);

            if (data != null) {
                buffer.write(data);
            }

            byte[] result = buffer.toByteArray();
            // The length covers the whole packet, marker and header included. For example, a
            // 60-byte buffer gets 60 in bytes 4 to 7.
            byte[] len = ByteConvert.intToBytes(result.length);

            result[4] = len[0];
            result[5] = len[1];
            result[6] = len[2];
            result[7] = len[3];

            return result;

        } catch (IOException e) {
            WNSLog.e(TAG, "pack : pack failed");
            e.printStackTrace();
            return null;

        }

    }

    /**
     * Version 2 adds one zero int. Version 3 adds a zero int followed by the sequence number.
     * Other values add nothing.
     */
    private void writeExtraData(char headVer, ByteArrayOutputStream buffer)
            throws IOException {

        switch (headVer) {
            case WnsConst.HEADER_VERSION2: {
                buffer.write(ByteConvert.intToBytes(0));
            }
            break;
            case WnsConst.HEADER_VERSION3:
                buffer.write(ByteConvert.intToBytes(0));
                buffer.write(ByteConvert.intToBytes(seqNo.intValue()));
                break;

            default:
                break;
        }

    }

    /**
     * The order matters. The payload comes first because buildBusiData may set cryptor, then the
     * extra attributes, then framing. A null from any step, or any exception, makes this return
     * null.
     */
    public byte[] executeRequest() {
        try {
            byte[] busiData = buildBusiData();
            if (busiData == null) {
                return null;
            }

            buildExtraData(extra);

            WNSLog.i(TAG, "executeRequest request: " + this);
            byte[] packet = buildRequestPacket(busiData, extra, needCompress, flag);
            if (packet != null) {
                WNSBufLength = packet.length;
            }
            return packet;
        } catch (Exception ex) {
            WNSLog.e(TAG, "busiData fail");
            return null;
        }

    }

    public int getSeqNo() {
        return seqNo;
    }

    public String getCommand() {
        return command;
    }

    public void needResponse(boolean isNeed) {
        this.needResponse = isNeed;
    }

    /**
     * Reports the current cryptor, so before buildBusiData runs it shows NONE unless a subclass
     * set cryptor earlier.
     */
    public String toString() {
        String ret = " seqNO = " + seqNo;

        ret += " command = " + command;
        ret += " enc = " + cryptor.getEncType();
        ret += " flag = " + flag;

        return ret;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(long recvTime) {
        this.recvTime = recvTime;
    }

    /**
     * Called by requestComplete just before requestFailed for a nonzero WnsCode; notifyError does
     * not call it.
     */
    public void beforeRequestFail(int wnsCode) {
        return;
    }

    public boolean isSendTimeout() { // 发送时间超时
        return (System.currentTimeMillis() - sendTime) > sendTimeout;
    }

    /**
     * The comparison is strict. With sendTime 1000 and timeOut 30000, this becomes true at 31001
     * ms, not at 31000.
     */
    public boolean isRequestTimeout() { // 请求发出到回包总超时
        return (System.currentTimeMillis() - sendTime) > this.timeOut;
    }

    /**
     * Sends a locally detected failure straight to requestFailed, skipping beforeRequestFail.
     */
    public void notifyError(int errCode) {
        WNSLog.e(TAG, "notifyError : " + this);
        requestFailed(errCode);
    }

    public int getWNSDataLength() {
        return WNSBufLength;
    }

    public void setServerIP(String ip) {
        mServerIP = ip;
    }

    public String getServerIP() {
        return mServerIP;
    }

    public void setServerPort(int port) {
        mServerPort = port;
    }

    public int getServerPort() {
        return mServerPort;
    }

    public static final class TokenType {
        public static final int A2 = 64;
        public static final int SID = 128;
    }

    /**
     * Passing -1 tells the other overload to leave out the Frequency key.
     */
    protected void statistic(String command, Object result, String wnsServerIP) {
        statistic(command, result, wnsServerIP, -1);
    }

    /**
     * result is either the QmfDownstream reply or an Integer error code. Anything else leaves
     * wnsCode at -1 and the downstream null.
     */
    protected void statistic(String command, Object result, String wnsServerIP,
            int frequency) {
        QmfDownstream downstream = null;
        int wnsCode = -1;
        if (result instanceof QmfDownstream) {
            downstream = (QmfDownstream) result;
        } else if (result instanceof Integer) {
            wnsCode = (Integer) result;
        }

        Statistic data = WnsCollector.Instance().createWnsStatistic();
        if (frequency != -1) {
            data.setValue(WnsKeys.Frequency, frequency);
        }
        data.setValue(WnsKeys.CommandId, command);

        data.setValue(WnsKeys.Sequence, getSeqNo());
        data.setValue(WnsKeys.Qua, GlobalManager.Instance().getQua());
        data.setValue(WnsKeys.APN, AndroidDevice.Instance().getAPN());

        data.setValue(WnsKeys.RequestSize, getWNSDataLength());
        data.setValue(WnsKeys.ToUIN, GlobalManager.Instance().getCachedUin());
        data.setValue(WnsKeys.Timestamp, System.currentTimeMillis() / 1000);
        data.setValue(WnsKeys.ServerIP, getServerIP());
        data.setValue(WnsKeys.Port, getServerPort());
        data.setValue(WnsKeys.AppId, GlobalManager.Instance().getAppId());
        data.setValue(WnsKeys.ReleaseVersion, GlobalManager.Instance().getVersionString());
        data.setValue(WnsKeys.Build, GlobalManager.Instance().getBuildNumber());

        data.setValue(WnsKeys.Detail, wnsServerIP);
        data.setValue(WnsKeys.ResponseSize, downstream == null ? 0 : downstream.getBusiBuff().length);
        // With no downstream, the cost runs from initTime to now. With one, it is receive start
        // minus send end, so it relies on callers having set both timestamps.
        if (null == downstream) {// 超时
            data.setValue(WnsKeys.TimeCost, System.currentTimeMillis() - initTime);
        } else {
            data.setValue(WnsKeys.TimeCost, getRecvBeginTime() - getSendEndTime());
        }
        Key key = WnsKeys.ResultCode_i;
        // Gives the Integer passed in, -1 for other objects, or the reply's WnsCode.
        data.setValue(key, null == downstream ? wnsCode : downstream
                .getWnsCode());
        WnsCollector.Instance().collect(data);
    }
}
