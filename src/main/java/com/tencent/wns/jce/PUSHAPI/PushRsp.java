/*
 * Encodes the client's acknowledgement of a push as a JCE struct, with UID, ptime, Mark,
 * isBackground and sUID at tags 0 to 4 in that order. writeTo and readFrom must keep those numbers
 * in step, and only ptime is required when reading.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Acknowledgement of a push: the user id, the push's time and mark echoed back, whether the
 * client runs in the background, and the user id as a string.
 */
public final class PushRsp extends JceStruct implements Cloneable {

    public byte[] UID = null;
    public long ptime = 0;
    public byte[] Mark = null;
    public byte isBackground = 0;
    public String sUID = "";

    public PushRsp() {
    }

    public PushRsp(byte[] UID, long ptime, byte[] Mark, byte isBackground, String sUID) {
        this.UID = UID;
        this.ptime = ptime;
        this.Mark = Mark;
        this.isBackground = isBackground;
        this.sUID = sUID;
    }

    public String className() {
        return "PUSHAPI.PushRsp";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.PUSHAPI.PushRsp";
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
        // Null byte arrays and a null sUID are skipped, so the peer sees those tags as absent;
        // ptime and isBackground are primitives and are always written.
        if (this.UID != null) {
            _os.write(this.UID, 0);
        }
        _os.write(this.ptime, 1);
        if (this.Mark != null) {
            _os.write(this.Mark, 2);
        }
        _os.write(this.isBackground, 3);
        if (this.sUID != null) {
            _os.write(this.sUID, 4);
        }
    }

    /**
     * One prototype serves both byte-array tags, since read needs only its type.
     */
    static byte[] cache_bytes = new byte[1];

    public void readFrom(JceInputStream _is) {
        this.UID = _is.read(cache_bytes, 0, false);
        // ptime is the only required tag here; the other four are read as optional.
        this.ptime = _is.read(this.ptime, 1, true);
        this.Mark = _is.read(cache_bytes, 2, false);
        this.isBackground = _is.read(this.isBackground, 3, false);
        this.sUID = _is.readString(4, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.UID, "UID");
        _ds.display(this.ptime, "ptime");
        _ds.display(this.Mark, "Mark");
        _ds.display(this.isBackground, "isBackground");
        _ds.display(this.sUID, "sUID");
    }
}
