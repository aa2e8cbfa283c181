/*
 * Encodes and decodes the downstream body as a JCE struct: Seq, Uin and WnsCode are required tags
 * 0 to 2, while ServiceCmd, BusiBuff and Extra are optional tags 3 to 5. The three getters give a
 * caller what it needs to pair a reply with its request by Seq, check WnsCode and pass BusiBuff
 * on. readFrom fills all six fields, replacing any earlier values.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Body of every downstream frame: the sequence number of the request it answers (or of a push),
 * the user, the platform's result code, the command and its bytes, and the encoded extra
 * attributes.
 */
public final class QmfDownstream extends JceStruct implements Cloneable {

    public int Seq = 0;
    public long Uin = 0;
    /**
     * A result code; WnsError.getErrorMessage turns the listed values into log text, with 0
     * meaning success.
     */
    public int WnsCode = 0;
    public String ServiceCmd = "";
    public byte[] BusiBuff = null;
    public byte[] Extra = null;

    public QmfDownstream() {
    }

    public QmfDownstream(int Seq, long Uin, int WnsCode, String ServiceCmd, byte[] BusiBuff, byte[] Extra) {
        this.Seq = Seq;
        this.Uin = Uin;
        this.WnsCode = WnsCode;
        this.ServiceCmd = ServiceCmd;
        this.BusiBuff = BusiBuff;
        this.Extra = Extra;
    }

    public String className() {
        return "QMF_PROTOCAL.QmfDownstream";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream";
    }

    /**
     * The getters return the fields as they are, and the byte array is not copied, so a caller
     * that changes BusiBuff changes this object too.
     */
    public int getSeq() {
        return this.Seq;
    }

    public int getWnsCode() {
        return this.WnsCode;
    }

    public byte[] getBusiBuff() {
        return this.BusiBuff;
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
        _os.write(this.Seq, 0);
        _os.write(this.Uin, 1);
        _os.write(this.WnsCode, 2);
        // Null object fields are left out; the three numbers are always written, so every encoded
        // body carries tags 0 to 2.
        if (this.ServiceCmd != null) {
            _os.write(this.ServiceCmd, 3);
        }
        if (this.BusiBuff != null) {
            _os.write(this.BusiBuff, 4);
        }
        if (this.Extra != null) {
            _os.write(this.Extra, 5);
        }
    }

    /**
     * One prototype serves tags 4 and 5, since read needs only the element type.
     */
    static byte[] cache_bytes = new byte[1];

    public void readFrom(JceInputStream _is) {
        // Tags 0 to 2 are read as required, and the current field value is passed as the default.
        this.Seq = _is.read(this.Seq, 0, true);
        this.Uin = _is.read(this.Uin, 1, true);
        this.WnsCode = _is.read(this.WnsCode, 2, true);
        this.ServiceCmd = _is.readString(3, false);
        this.BusiBuff = _is.read(cache_bytes, 4, false);
        this.Extra = _is.read(cache_bytes, 5, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.Seq, "Seq");
        _ds.display(this.Uin, "Uin");
        _ds.display(this.WnsCode, "WnsCode");
        _ds.display(this.ServiceCmd, "ServiceCmd");
        _ds.display(this.BusiBuff, "BusiBuff");
        _ds.display(this.Extra, "Extra");
    }
}
