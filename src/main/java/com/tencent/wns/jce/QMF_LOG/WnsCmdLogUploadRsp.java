/*
 * Carries a log-upload response of an int time and an int status under JCE tags 0 and 1. Both are
 * required on read, and display lists both values by name.
 */
package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdLogUploadRsp extends JceStruct
      implements Cloneable {
    public int time;
    public int status;

    public String className() {
        return "QMF_LOG.WnsCmdLogUploadRsp";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadRsp";
    }

    /**
     * Time and status both default to zero.
     */
    public WnsCmdLogUploadRsp() {
        this.time = 0;
        this.status = 0;

        setTime(this.time);
        setStatus(this.status);
    }

    public WnsCmdLogUploadRsp(int time, int status)
    {
        setTime(time);
        setStatus(status);
    }

    public int getTime()
    {
        return this.time;
    }
    public void setTime(int time) {
        this.time = time;
    }
    public int getStatus()
    {
        return this.status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    /**
     * Equal only when both fields match through JceUtil.equals; null gives false.
     */
    public boolean equals(Object o) {
        if (o == null) return false;

        WnsCmdLogUploadRsp t = (WnsCmdLogUploadRsp)o;
        return (JceUtil.equals(this.time, t.time)) && 
               (JceUtil.equals(this.status, t.status));
    }

    /**
     * Returns 0 for every instance after printing a stack trace.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Shallow copy; both fields are primitives, so the copy stands alone.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone(); } catch (CloneNotSupportedException ex) {
            assert (false);
        }
        return o;
    }

    /**
     * time goes under tag 0 and status under tag 1, the same numbers readFrom expects.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.time, 0);
        _os.write(this.status, 1);
    }

    /**
     * Each read uses the current value as its type template and is required.
     */
    public void readFrom(JceInputStream _is) {
        setTime(_is.read(this.time, 0, true));
        setStatus(_is.read(this.status, 1, true));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.time, "time");
        _ds.display(this.status, "status");
    }
}
