/*
 * Models a push-registration request as an eight-field Jce struct: two byte arrays, two booleans,
 * two shorts, a string and an int. writeTo and readFrom share tags 0 through 7 in declaration
 * order, display prints the same fields by name, and equals compares all eight. The two static
 * caches are lazily built templates shared by every instance.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdPushRegisterReq extends JceStruct implements Cloneable {
    static byte[] cache_UID;
    static byte[] cache_devicetoken;
    public byte[] UID = null;
    public byte[] devicetoken = null;
    /**
     * Defaults used by the no-argument constructor and kept by readFrom when a tag is absent:
     * onoff and dnd true, both dnd bounds 0, sUID empty, onoff_flag 1.
     */
    public boolean onoff = true;
    public boolean dnd = true;
    public short dnd_begin = 0;
    public short dnd_end = 0;
    public String sUID = "";
    public int onoff_flag = 1;

    /**
     * Routes each declared default through its setter; no value changes.
     */
    public WnsCmdPushRegisterReq() {
        setUID(this.UID);
        setDevicetoken(this.devicetoken);
        setOnoff(this.onoff);
        setDnd(this.dnd);
        setDnd_begin(this.dnd_begin);
        setDnd_end(this.dnd_end);
        setSUID(this.sUID);
        setOnoff_flag(this.onoff_flag);
    }

    /**
     * Stores every argument as given through the setters, including null arrays or a null sUID,
     * which writeTo then omits.
     */
    public WnsCmdPushRegisterReq(byte[] UID, byte[] devicetoken, boolean onoff, boolean dnd, short dnd_begin, short dnd_end, String sUID, int onoff_flag) {
        setUID(UID);
        setDevicetoken(devicetoken);
        setOnoff(onoff);
        setDnd(dnd);
        setDnd_begin(dnd_begin);
        setDnd_end(dnd_end);
        setSUID(sUID);
        setOnoff_flag(onoff_flag);
    }

    public String className() {
        return "QMF_SERVICE.WnsCmdPushRegisterReq";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterReq";
    }

    public byte[] getUID() {
        return this.UID;
    }

    public void setUID(byte[] UID) {
        this.UID = UID;
    }

    public byte[] getDevicetoken() {
        return this.devicetoken;
    }

    public void setDevicetoken(byte[] devicetoken) {
        this.devicetoken = devicetoken;
    }

    public boolean getOnoff() {
        return this.onoff;
    }

    public void setOnoff(boolean onoff) {
        this.onoff = onoff;
    }

    public boolean getDnd() {
        return this.dnd;
    }

    public void setDnd(boolean dnd) {
        this.dnd = dnd;
    }

    public short getDnd_begin() {
        return this.dnd_begin;
    }

    public void setDnd_begin(short dnd_begin) {
        this.dnd_begin = dnd_begin;
    }

    public short getDnd_end() {
        return this.dnd_end;
    }

    public void setDnd_end(short dnd_end) {
        this.dnd_end = dnd_end;
    }

    public String getSUID() {
        return this.sUID;
    }

    public void setSUID(String sUID) {
        this.sUID = sUID;
    }

    public int getOnoff_flag() {
        return this.onoff_flag;
    }

    public void setOnoff_flag(int onoff_flag) {
        this.onoff_flag = onoff_flag;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        WnsCmdPushRegisterReq t = (WnsCmdPushRegisterReq) o;
        if (!(JceUtil.equals(this.UID, t.UID) && JceUtil.equals(this.devicetoken, t.devicetoken) && JceUtil.equals(this.onoff, t.onoff) && JceUtil.equals(this.dnd, t.dnd) && JceUtil.equals(this.dnd_begin, t.dnd_begin) && JceUtil.equals(this.dnd_end, t.dnd_end) && JceUtil.equals(this.sUID, t.sUID) && JceUtil.equals(this.onoff_flag, t.onoff_flag))) {
            return false;
        }
        return true;
    }

    /**
     * Prints a stack trace for an internally thrown exception and returns 0 regardless of the
     * field values.
     */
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
     * Only the two arrays and sUID are guarded against null; the booleans, shorts and int are
     * primitives and are written on every call, so tags 2, 3, 4, 5 and 7 always appear in the
     * output.
     */
    public void writeTo(JceOutputStream _os) {
        if (this.UID != null) {
            _os.write(this.UID, 0);
        }
        if (this.devicetoken != null) {
            _os.write(this.devicetoken, 1);
        }
        _os.write(this.onoff, 2);
        _os.write(this.dnd, 3);
        _os.write(this.dnd_begin, 4);
        _os.write(this.dnd_end, 5);
        if (this.sUID != null) {
            _os.write(this.sUID, 6);
        }
        _os.write(this.onoff_flag, 7);
    }

    /**
     * Each primitive read receives the field's current value as the fallback, so a missing tag
     * leaves that field unchanged; decoding a stream holding only tag 0 into a fresh instance
     * keeps onoff true and onoff_flag 1. All eight tags are optional.
     */
    public void readFrom(JceInputStream _is) {
        // Build the one-element template lazily; the stream uses it to know the field is a byte
        // array.
        if (cache_UID == null) {
            cache_UID = new byte[1];
            cache_UID[0] = (byte) 0;
        }
        setUID(_is.read(cache_UID, 0, false));
        if (cache_devicetoken == null) {
            cache_devicetoken = new byte[1];
            cache_devicetoken[0] = (byte) 0;
        }
        setDevicetoken(_is.read(cache_devicetoken, 1, false));
        setOnoff(_is.read(this.onoff, 2, false));
        setDnd(_is.read(this.dnd, 3, false));
        setDnd_begin(_is.read(this.dnd_begin, 4, false));
        setDnd_end(_is.read(this.dnd_end, 5, false));
        setSUID(_is.readString(6, false));
        setOnoff_flag(_is.read(this.onoff_flag, 7, false));
    }

    /**
     * Appends the fields in tag order at indentation _level.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.UID, "UID");
        _ds.display(this.devicetoken, "devicetoken");
        _ds.display(this.onoff, "onoff");
        _ds.display(this.dnd, "dnd");
        _ds.display(this.dnd_begin, "dnd_begin");
        _ds.display(this.dnd_end, "dnd_end");
        _ds.display(this.sUID, "sUID");
        _ds.display(this.onoff_flag, "onoff_flag");
    }
}
