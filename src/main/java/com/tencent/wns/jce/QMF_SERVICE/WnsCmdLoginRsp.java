/*
 * Models a login response as a tag-numbered Jce struct holding three byte arrays and one string.
 * writeTo encodes each non-null field under a fixed tag, readFrom decodes the same tags back
 * through the setters, and display renders the fields by name, so the tag numbers in the two
 * methods must stay paired. The static cache arrays are shared by every instance and are built
 * lazily on the first readFrom call.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdLoginRsp extends JceStruct implements Cloneable {
    /**
     * Static one-byte arrays handed to the input stream as type templates for the byte-array
     * fields; they are shared by all instances and are not where decoded data is kept.
     */
    static byte[] cache_B2;
    static byte[] cache_GTKEY_B2;
    static byte[] cache_UID;
    public byte[] GTKEY_B2 = null;
    public byte[] B2 = null;
    public byte[] UID = null;
    public String sUID = "";

    /**
     * Passes each field's own initial value through its setter, so a new instance has null arrays
     * and an empty sUID.
     */
    public WnsCmdLoginRsp() {
        setGTKEY_B2(this.GTKEY_B2);
        setB2(this.B2);
        setUID(this.UID);
        setSUID(this.sUID);
    }

    public WnsCmdLoginRsp(byte[] GTKEY_B2, byte[] B2, byte[] UID, String sUID) {
        setGTKEY_B2(GTKEY_B2);
        setB2(B2);
        setUID(UID);
        setSUID(sUID);
    }

    public String className() {
        return "QMF_SERVICE.WnsCmdLoginRsp";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginRsp";
    }

    public byte[] getGTKEY_B2() {
        return this.GTKEY_B2;
    }

    public void setGTKEY_B2(byte[] GTKEY_B2) {
        this.GTKEY_B2 = GTKEY_B2;
    }

    public byte[] getB2() {
        return this.B2;
    }

    public void setB2(byte[] B2) {
        this.B2 = B2;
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

    /**
     * Equal only when all four fields match under JceUtil.equals, checked in tag order and
     * stopping at the first mismatch.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        WnsCmdLoginRsp t = (WnsCmdLoginRsp) o;
        if (!(JceUtil.equals(this.GTKEY_B2, t.GTKEY_B2) && JceUtil.equals(this.B2, t.B2) && JceUtil.equals(this.UID, t.UID) && JceUtil.equals(this.sUID, t.sUID))) {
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
     * Null fields are skipped rather than written, so each tag is optional on the wire; a fresh
     * instance, whose arrays are all null, emits only tag 3 holding the empty sUID.
     */
    public void writeTo(JceOutputStream _os) {
        if (this.GTKEY_B2 != null) {
            _os.write(this.GTKEY_B2, 0);
        }
        if (this.B2 != null) {
            _os.write(this.B2, 1);
        }
        if (this.UID != null) {
            _os.write(this.UID, 2);
        }
        if (this.sUID != null) {
            _os.write(this.sUID, 3);
        }
    }

    /**
     * Every field is read as optional (false), so a stream missing any tag still decodes; tags 0
     * to 3 match writeTo. Each cache is created before its first use because the stream needs a
     * byte-array instance to know the field's type.
     */
    public void readFrom(JceInputStream _is) {
        if (cache_GTKEY_B2 == null) {
            cache_GTKEY_B2 = new byte[1];
            cache_GTKEY_B2[0] = (byte) 0;
        }
        setGTKEY_B2(_is.read(cache_GTKEY_B2, 0, false));
        if (cache_B2 == null) {
            cache_B2 = new byte[1];
            cache_B2[0] = (byte) 0;
        }
        setB2(_is.read(cache_B2, 1, false));
        if (cache_UID == null) {
            cache_UID = new byte[1];
            cache_UID[0] = (byte) 0;
        }
        setUID(_is.read(cache_UID, 2, false));
        setSUID(_is.readString(3, false));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.GTKEY_B2, "GTKEY_B2");
        _ds.display(this.B2, "B2");
        _ds.display(this.UID, "UID");
        _ds.display(this.sUID, "sUID");
    }
}
