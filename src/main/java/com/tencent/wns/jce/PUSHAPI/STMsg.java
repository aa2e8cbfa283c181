/*
 * Encodes one pushed message as a JCE struct. writeTo emits AddTime, Data, Flag and ExpTime under
 * tags 0 to 3, and readFrom decodes them back in the same ascending tag order, requiring the first
 * two tags and treating the last two as optional. equals compares the four fields in turn, clone
 * delegates to super.clone, and display prints each field with its name for debugging.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class STMsg extends JceStruct implements Cloneable {
    public String className() {
        return "PUSHAPI.STMsg";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.PUSHAPI.STMsg";
    }

    public STMsg() {
        this.AddTime = 0;
        this.Data = null;
        this.Flag = (byte) 0;
        this.ExpTime = 0;
    }

    /**
     * The fields are reset to their defaults and then assigned through the setters, so the result
     * equals a default instance updated one field at a time.
     */
    public STMsg(long AddTime, byte[] Data, byte Flag, long ExpTime) {
        this.AddTime = 0;
        this.Data = null;
        this.Flag = (byte) 0;
        this.ExpTime = 0;
        this.setAddTime(AddTime);
        this.setData(Data);
        this.setFlag(Flag);
        this.setExpTime(ExpTime);
    }

    public long getAddTime() {
        return this.AddTime;
    }

    public void setAddTime(long AddTime) {
        this.AddTime = AddTime;
    }

    public byte[] getData() {
        return this.Data;
    }

    public void setData(byte[] Data) {
        this.Data = Data;
    }

    public byte getFlag() {
        return this.Flag;
    }

    public void setFlag(byte Flag) {
        this.Flag = Flag;
    }

    public long getExpTime() {
        return this.ExpTime;
    }

    public void setExpTime(long ExpTime) {
        this.ExpTime = ExpTime;
    }

    /**
     * A null argument gives false. Otherwise the argument is cast to STMsg and the fields are
     * compared in declaration order, and the first mismatch decides the result.
     */
    public boolean equals(Object o) {
        boolean ret = false;
        if (o != null) {
            STMsg t = (STMsg) o;
            boolean same;
            if (!JceUtil.equals(this.AddTime, t.AddTime)) {
                same = false;
            } else if (!JceUtil.equals(this.Data, t.Data)) {
                same = false;
            } else if (!JceUtil.equals(this.Flag, t.Flag)) {
                same = false;
            } else if (!JceUtil.equals(this.ExpTime, t.ExpTime)) {
                same = false;
            } else {
                same = true;
            }

            ret = same;
        }

        return ret;
    }

    /**
     * Every call builds and catches an exception, prints its stack trace and returns 0, so all
     * instances share one hash value.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the copy made by super.clone. If that throws CloneNotSupportedException, the
     * assertion fires only when assertions are enabled, and null is returned otherwise.
     */
    public Object clone() {
        Object o = null;

        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }

        return o;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.AddTime, 0);
        _os.write(this.Data, 1);
        _os.write(this.Flag, 2);
        _os.write(this.ExpTime, 3);
    }

    /**
     * This is the type template for decoding tag 1. It is a one-byte array built on the first
     * readFrom and shared by every instance afterwards, and it is passed to the stream so the
     * stream knows to decode a byte array.
     */
    static byte[] cache_Data;

    /**
     * Tags 0 and 1 are read as required, so the stream rejects an encoding that lacks either one.
     * Tags 2 and 3 pass the current field values as defaults, so an encoding without them leaves
     * Flag and ExpTime unchanged.
     */
    public void readFrom(JceInputStream _is) {
        this.setAddTime(_is.read(this.AddTime, 0, true));
        if (cache_Data == null) {
            cache_Data = new byte[1];
            byte[] cacheData = cache_Data;
		cacheData[0] = 0;
        }

        this.setData(_is.read(cache_Data, 1, true));
        this.setFlag(_is.read(this.Flag, 2, false));
        this.setExpTime(_is.read(this.ExpTime, 3, false));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.AddTime, "AddTime");
        _ds.display(this.Data, "Data");
        _ds.display(this.Flag, "Flag");
        _ds.display(this.ExpTime, "ExpTime");
    }

    public long AddTime = 0;
    public byte[] Data = null;
    public byte Flag = 0;
    public long ExpTime = 0;
}
