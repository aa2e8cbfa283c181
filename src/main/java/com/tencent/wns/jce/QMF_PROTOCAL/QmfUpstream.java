/*
 * Encodes the upstream body as a JCE struct in tag order 0 to 9: Seq, Appid and Uin as required
 * numbers, then the strings Qua, ServiceCmd and DeviceInfo, the nested QmfTokenInfo and
 * QmfClientIpInfo, and the two byte arrays. writeTo skips any null object field, and readFrom
 * reads the same tags back but requires only the first three. The Seq set here is the one a
 * QmfDownstream answers with, which is how a reply is matched to its request.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Body of every upstream frame: the request's sequence number, app, user and command, the device
 * and token info, the command's own bytes and the encoded extra attributes.
 */
public final class QmfUpstream extends JceStruct implements Cloneable {

    public int Seq = 0;
    public int Appid = 0;
    public long Uin = 0;
    /**
     * Strings start as "" rather than null, so a freshly built instance writes tags 3 to 5 even
     * when nothing was set; setting one to null drops its tag.
     */
    public String Qua = "";
    public String ServiceCmd = "";
    public String DeviceInfo = "";
    /**
     * Token and IpInfo start null and are left out unless set; each is written as a nested struct
     * through its own writeTo.
     */
    public QmfTokenInfo Token = null;
    public QmfClientIpInfo IpInfo = null;
    public byte[] BusiBuff = null;
    public byte[] Extra = null;

    public QmfUpstream() {
    }

    /**
     * Arguments come in tag order and are not checked; a null here simply leaves that tag out on
     * write.
     */
    public QmfUpstream(int Seq, int Appid, long Uin, String Qua, String ServiceCmd, String DeviceInfo,
            QmfTokenInfo Token, QmfClientIpInfo IpInfo, byte[] BusiBuff, byte[] Extra) {
        this.Seq = Seq;
        this.Appid = Appid;
        this.Uin = Uin;
        this.Qua = Qua;
        this.ServiceCmd = ServiceCmd;
        this.DeviceInfo = DeviceInfo;
        this.Token = Token;
        this.IpInfo = IpInfo;
        this.BusiBuff = BusiBuff;
        this.Extra = Extra;
    }

    public String className() {
        return "QMF_PROTOCAL.QmfUpstream";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream";
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
            return null;
        }
    }

    public void writeTo(JceOutputStream _os) {
        // Numbers go first, in tag order; primitives cannot be null, so tags 0 to 2 are in every
        // encoded body.
        _os.write(this.Seq, 0);
        _os.write(this.Appid, 1);
        _os.write(this.Uin, 2);
        if (this.Qua != null) {
            _os.write(this.Qua, 3);
        }
        if (this.ServiceCmd != null) {
            _os.write(this.ServiceCmd, 4);
        }
        if (this.DeviceInfo != null) {
            _os.write(this.DeviceInfo, 5);
        }
        if (this.Token != null) {
            _os.write(this.Token, 6);
        }
        if (this.IpInfo != null) {
            _os.write(this.IpInfo, 7);
        }
        if (this.BusiBuff != null) {
            _os.write(this.BusiBuff, 8);
        }
        if (this.Extra != null) {
            _os.write(this.Extra, 9);
        }
    }

    /**
     * Static prototypes tell read what to build at tags 6 to 9; one byte array serves both byte
     * tags, and all instances share them.
     */
    static QmfTokenInfo cache_Token = new QmfTokenInfo();
    static QmfClientIpInfo cache_IpInfo = new QmfClientIpInfo();
    static byte[] cache_bytes = new byte[1];

    public void readFrom(JceInputStream _is) {
        this.Seq = _is.read(this.Seq, 0, true);
        this.Appid = _is.read(this.Appid, 1, true);
        this.Uin = _is.read(this.Uin, 2, true);
        this.Qua = _is.readString(3, false);
        this.ServiceCmd = _is.readString(4, false);
        this.DeviceInfo = _is.readString(5, false);
        // The casts rely on read returning a struct of the prototype's class.
        this.Token = (QmfTokenInfo) _is.read(cache_Token, 6, false);
        this.IpInfo = (QmfClientIpInfo) _is.read(cache_IpInfo, 7, false);
        this.BusiBuff = _is.read(cache_bytes, 8, false);
        this.Extra = _is.read(cache_bytes, 9, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.Seq, "Seq");
        _ds.display(this.Appid, "Appid");
        _ds.display(this.Uin, "Uin");
        _ds.display(this.Qua, "Qua");
        _ds.display(this.ServiceCmd, "ServiceCmd");
        _ds.display(this.DeviceInfo, "DeviceInfo");
        _ds.display(this.Token, "Token");
        _ds.display(this.IpInfo, "IpInfo");
        _ds.display(this.BusiBuff, "BusiBuff");
        _ds.display(this.Extra, "Extra");
    }
}
