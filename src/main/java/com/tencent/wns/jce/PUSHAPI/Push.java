/*
 * Encodes a server push as a JCE struct: writeTo puts ptime at tag 0, Mark at tag 1 and vecMsg at
 * tag 2, readFrom reads the same tags back, and display prints them for logs. Null Mark or vecMsg
 * are left out on write, while readFrom treats tags 0 and 2 as required, so a list must be present
 * for a push to be read.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Push from the server: its time, an opaque mark that the acknowledgement echoes, and the
 * messages.
 */
public final class Push extends JceStruct implements Cloneable {

    public long ptime = 0;
    public byte[] Mark = null;
    public ArrayList<STMsg> vecMsg = null;

    public Push() {
    }

    public Push(long ptime, byte[] Mark, ArrayList<STMsg> vecMsg) {
        this.ptime = ptime;
        this.Mark = Mark;
        this.vecMsg = vecMsg;
    }

    public String className() {
        return "PUSHAPI.Push";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.PUSHAPI.Push";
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
        _os.write(this.ptime, 0);
        if (this.Mark != null) {
            _os.write(this.Mark, 1);
        }
        if (this.vecMsg != null) {
            _os.write(this.vecMsg, 2);
        }
    }

    /**
     * Static prototypes that only tell read which type to decode at tags 1 and 2.
     */
    static byte[] cache_Mark = new byte[1];
    static ArrayList<STMsg> cache_vecMsg;

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        this.ptime = _is.read(this.ptime, 0, true);
        this.Mark = _is.read(cache_Mark, 1, false);
        // The list gets one STMsg so read knows the element type; it is built on the first
        // readFrom and then shared by every instance.
        if (cache_vecMsg == null) {
            cache_vecMsg = new ArrayList<STMsg>();
            cache_vecMsg.add(new STMsg());
        }
        this.vecMsg = (ArrayList<STMsg>) _is.read(cache_vecMsg, 2, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.ptime, "ptime");
        _ds.display(this.Mark, "Mark");
        _ds.display(this.vecMsg, "vecMsg");
    }
}
