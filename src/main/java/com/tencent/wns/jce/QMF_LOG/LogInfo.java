/*
 * Holds one log record (a long time, an int uin, a byte level, two int hints and a detail string)
 * and moves it to and from the JCE tagged binary format. writeTo emits the fields under tags 1
 * through 6. readFrom reads those same tags back through the setters, all as required, so the two
 * methods must change together. display renders the same fields as labelled text.
 */
package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class LogInfo extends JceStruct
      implements Cloneable {
    public long time;
    public int uin;
    public byte loglevel;
    public int hint1;
    public int hint2;
    /**
     * Defaults to an empty string; readFrom replaces it with the string found at tag 6.
     */
    public String log_detail;

    public String className() {
        return "QMF_LOG.LogInfo";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_LOG.LogInfo";
    }

    /**
     * Zeroes the numeric fields and sets log_detail to an empty string; the setter calls that
     * follow store the same values again, so a fresh object encodes as five zeros and an empty
     * string.
     */
    public LogInfo() {
        this.time = 0L;
        this.uin = 0;
        this.loglevel = 0;
        this.hint1 = 0;
        this.hint2 = 0;
        this.log_detail = "";

        setTime(this.time);
        setUin(this.uin);
        setLoglevel(this.loglevel);
        setHint1(this.hint1);
        setHint2(this.hint2);
        setLog_detail(this.log_detail);
    }

    public LogInfo(long time, int uin, byte loglevel, int hint1, int hint2, String log_detail)
    {
        setTime(time);
        setUin(uin);
        setLoglevel(loglevel);
        setHint1(hint1);
        setHint2(hint2);
        setLog_detail(log_detail);
    }

    public long getTime()
    {
        return this.time;
    }
    public void setTime(long time) {
        this.time = time;
    }
    public int getUin()
    {
        return this.uin;
    }
    public void setUin(int uin) {
        this.uin = uin;
    }
    public byte getLoglevel()
    {
        return this.loglevel;
    }
    public void setLoglevel(byte loglevel) {
        this.loglevel = loglevel;
    }
    public int getHint1()
    {
        return this.hint1;
    }
    public void setHint1(int hint1) {
        this.hint1 = hint1;
    }
    public int getHint2()
    {
        return this.hint2;
    }
    public void setHint2(int hint2) {
        this.hint2 = hint2;
    }
    public String getLog_detail()
    {
        return this.log_detail;
    }
    public void setLog_detail(String log_detail) {
        this.log_detail = log_detail;
    }
    /**
     * Compares all six fields pairwise through JceUtil.equals; a null argument gives false.
     */
    public boolean equals(Object o) {
        if (o == null) return false;

        LogInfo t = (LogInfo)o;
        return (JceUtil.equals(this.time, t.time)) && 
               (JceUtil.equals(this.uin, t.uin)) && 
               (JceUtil.equals(this.loglevel, t.loglevel)) && 
               (JceUtil.equals(this.hint1, t.hint1)) && 
               (JceUtil.equals(this.hint2, t.hint2)) && 
               (JceUtil.equals(this.log_detail, t.log_detail));
    }

    /**
     * Always returns 0 after printing the stack trace of an exception it throws and catches
     * itself, so every instance gets the same hash.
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
     * Shallow copy through Object.clone; the class implements Cloneable, so the catch branch is
     * not reached, and the clone shares the immutable log_detail string.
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
     * Tag numbers here start at 1, not 0: time goes under tag 1 and log_detail under tag 6, and
     * readFrom must use the same numbers.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.time, 1);
        _os.write(this.uin, 2);
        _os.write(this.loglevel, 3);
        _os.write(this.hint1, 4);
        _os.write(this.hint2, 5);
        _os.write(this.log_detail, 6);
    }

    /**
     * Each numeric read passes the current field value as the type template; the string at tag 6
     * is read with readString instead.
     */
    public void readFrom(JceInputStream _is) {
        setTime(_is.read(this.time, 1, true));
        setUin(_is.read(this.uin, 2, true));
        setLoglevel(_is.read(this.loglevel, 3, true));
        setHint1(_is.read(this.hint1, 4, true));
        setHint2(_is.read(this.hint2, 5, true));
        setLog_detail(_is.readString(6, true));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.time, "time");
        _ds.display(this.uin, "uin");
        _ds.display(this.loglevel, "loglevel");
        _ds.display(this.hint1, "hint1");
        _ds.display(this.hint2, "hint2");
        _ds.display(this.log_detail, "log_detail");
    }
}
