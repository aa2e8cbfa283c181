/*
 * Carries a log-control request of four fields (an int time, a byte log level, a short version and
 * an int lasttime) and encodes them under JCE tags 0 to 3. readFrom reads the same tags in the
 * same order, each as required, and stores them through the setters. display prints them with
 * their names.
 */
package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdLogControlReq extends JceStruct
      implements Cloneable {
    public int time;
    public byte loglevel;
    public short version;
    public int lasttime;

    public String className() {
        return "QMF_LOG.WnsCmdLogControlReq";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_LOG.WnsCmdLogControlReq";
    }

    /**
     * Every field starts at zero; the setter calls store those zeros again.
     */
    public WnsCmdLogControlReq() {
        this.time = 0;
        this.loglevel = 0;
        this.version = 0;
        this.lasttime = 0;

        setTime(this.time);
        setLoglevel(this.loglevel);
        setVersion(this.version);
        setLasttime(this.lasttime);
    }

    public WnsCmdLogControlReq(int time, byte loglevel, short version, int lasttime)
    {
        setTime(time);
        setLoglevel(loglevel);
        setVersion(version);
        setLasttime(lasttime);
    }

    public int getTime()
    {
        return this.time;
    }
    public void setTime(int time) {
        this.time = time;
    }
    public byte getLoglevel()
    {
        return this.loglevel;
    }
    public void setLoglevel(byte loglevel) {
        this.loglevel = loglevel;
    }
    public short getVersion()
    {
        return this.version;
    }
    public void setVersion(short version) {
        this.version = version;
    }
    public int getLasttime()
    {
        return this.lasttime;
    }
    public void setLasttime(int lasttime) {
        this.lasttime = lasttime;
    }
    /**
     * Field-by-field comparison through JceUtil.equals; null gives false.
     */
    public boolean equals(Object o) {
        if (o == null) return false;

        WnsCmdLogControlReq t = (WnsCmdLogControlReq)o;
        return (JceUtil.equals(this.time, t.time)) && 
               (JceUtil.equals(this.loglevel, t.loglevel)) && 
               (JceUtil.equals(this.version, t.version)) && 
               (JceUtil.equals(this.lasttime, t.lasttime));
    }

    /**
     * Prints a stack trace and returns 0 for every instance.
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
     * Shallow Object.clone copy; all four fields are primitives, so the clone is independent of
     * the original.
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
     * Tags 0 to 3 here must match readFrom; each value goes through the write overload for its own
     * Java type, such as byte for loglevel and short for version.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.time, 0);
        _os.write(this.loglevel, 1);
        _os.write(this.version, 2);
        _os.write(this.lasttime, 3);
    }

    /**
     * The current field values act as type templates for the reads; all four tags are required.
     */
    public void readFrom(JceInputStream _is) {
        setTime(_is.read(this.time, 0, true));
        setLoglevel(_is.read(this.loglevel, 1, true));
        setVersion(_is.read(this.version, 2, true));
        setLasttime(_is.read(this.lasttime, 3, true));
    }

    /**
     * Appends each field with its label through a JceDisplayer at indent level _level.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.time, "time");
        _ds.display(this.loglevel, "loglevel");
        _ds.display(this.version, "version");
        _ds.display(this.lasttime, "lasttime");
    }
}
