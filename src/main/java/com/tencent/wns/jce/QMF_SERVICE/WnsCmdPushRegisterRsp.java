/*
 * Models a push-registration response as a Jce struct of a byte array UID and a string sUID.
 * writeTo and readFrom pair them on tags 1 and 2, with no tag 0, and display shows both by name.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdPushRegisterRsp extends JceStruct implements Cloneable {
    static byte[] cache_UID;
    public byte[] UID = null;
    public String sUID = "";

    /**
     * Leaves UID null and sUID empty, routed through the setters.
     */
    public WnsCmdPushRegisterRsp() {
        setUID(this.UID);
        setSUID(this.sUID);
    }

    public WnsCmdPushRegisterRsp(byte[] UID, String sUID) {
        setUID(UID);
        setSUID(sUID);
    }

    public String className() {
        return "QMF_SERVICE.WnsCmdPushRegisterRsp";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterRsp";
    }

    public byte[] getUID() {
        return this.UID;
    }

    public void setUID(byte[] UID) {
        this.UID = UID;
    }

    public String getSUID() {
        return this.sUID;
    }

    public void setSUID(String sUID) {
        this.sUID = sUID;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        WnsCmdPushRegisterRsp t = (WnsCmdPushRegisterRsp) o;
        if (!(JceUtil.equals(this.UID, t.UID) && JceUtil.equals(this.sUID, t.sUID))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
            return null;
        }
    }

    /**
     * Uses tag 1 for UID and tag 2 for sUID, unlike the login response, which places UID on tag 2;
     * a null field is skipped, so a fresh instance writes only tag 2 with an empty string.
     */
    public void writeTo(JceOutputStream _os) {
        if (this.UID != null) {
            _os.write(this.UID, 1);
        }
        if (this.sUID != null) {
            _os.write(this.sUID, 2);
        }
    }

    /**
     * Both tags are optional; cache_UID is a shared, lazily built template that tells the stream
     * to read a byte array.
     */
    public void readFrom(JceInputStream _is) {
        if (cache_UID == null) {
            cache_UID = new byte[1];
            cache_UID[0] = (byte) 0;
        }
        setUID(_is.read(cache_UID, 1, false));
        setSUID(_is.readString(2, false));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.UID, "UID");
        _ds.display(this.sUID, "sUID");
    }
}
