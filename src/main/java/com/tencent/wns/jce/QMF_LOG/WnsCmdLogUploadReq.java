/*
 * Describes a log-upload request of eight fields: an int time, byte priority and level, an int
 * start and end time, an int report_ip, a short report_port and an int maxLogLines. writeTo emits
 * them under tags 0 to 7. readFrom reads them back in the same order, requiring tags 0 to 6 but
 * treating tag 7 as optional, so a stream without maxLogLines still decodes. display prints all
 * eight with their field names.
 */
package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdLogUploadReq extends JceStruct
      implements Cloneable {
    public int time;
    public byte priority;
    public byte loglevel;
    public int starttime;
    public int endtime;
    public int report_ip;
    /**
     * Stored as a signed short, so it holds -32768 to 32767, and is written with the short
     * overload.
     */
    public short report_port;
    /**
     * The one optional field on the wire, at tag 7; see readFrom.
     */
    public int maxLogLines;

    public String className() {
        return "QMF_LOG.WnsCmdLogUploadReq";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq";
    }

    /**
     * All eight fields start at zero.
     */
    public WnsCmdLogUploadReq() {
        this.time = 0;
        this.priority = 0;
        this.loglevel = 0;
        this.starttime = 0;
        this.endtime = 0;
        this.report_ip = 0;
        this.report_port = 0;
        this.maxLogLines = 0;

        setTime(this.time);
        setPriority(this.priority);
        setLoglevel(this.loglevel);
        setStarttime(this.starttime);
        setEndtime(this.endtime);
        setReport_ip(this.report_ip);
        setReport_port(this.report_port);
        setMaxLogLines(this.maxLogLines);
    }

    public WnsCmdLogUploadReq(int time, byte priority, byte loglevel, int starttime, int endtime, int report_ip, short report_port, int maxLogLines)
    {
        setTime(time);
        setPriority(priority);
        setLoglevel(loglevel);
        setStarttime(starttime);
        setEndtime(endtime);
        setReport_ip(report_ip);
        setReport_port(report_port);
        setMaxLogLines(maxLogLines);
    }

    public int getTime()
    {
        return this.time;
    }
    public void setTime(int time) {
        this.time = time;
    }
    public byte getPriority()
    {
        return this.priority;
    }
    public void setPriority(byte priority) {
        this.priority = priority;
    }
    public byte getLoglevel()
    {
        return this.loglevel;
    }
    public void setLoglevel(byte loglevel) {
        this.loglevel = loglevel;
    }
    public int getStarttime()
    {
        return this.starttime;
    }
    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }
    public int getEndtime()
    {
        return this.endtime;
    }
    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }
    public int getReport_ip()
    {
        return this.report_ip;
    }
    public void setReport_ip(int report_ip) {
        this.report_ip = report_ip;
    }
    public short getReport_port()
    {
        return this.report_port;
    }
    public void setReport_port(short report_port) {
        this.report_port = report_port;
    }
    public int getMaxLogLines()
    {
        return this.maxLogLines;
    }
    public void setMaxLogLines(int maxLogLines) {
        this.maxLogLines = maxLogLines;
    }
    /**
     * Compares all eight fields through JceUtil.equals; null gives false.
     */
    public boolean equals(Object o) {
        if (o == null) return false;

        WnsCmdLogUploadReq t = (WnsCmdLogUploadReq)o;
        return (JceUtil.equals(this.time, t.time)) && 
               (JceUtil.equals(this.priority, t.priority)) && 
               (JceUtil.equals(this.loglevel, t.loglevel)) && 
               (JceUtil.equals(this.starttime, t.starttime)) && 
               (JceUtil.equals(this.endtime, t.endtime)) && 
               (JceUtil.equals(this.report_ip, t.report_ip)) && 
               (JceUtil.equals(this.report_port, t.report_port)) && 
               (JceUtil.equals(this.maxLogLines, t.maxLogLines));
    }

    /**
     * Prints a stack trace, then returns 0 for every instance.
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
     * Shallow copy; all fields are primitives, so the clone does not share state with the
     * original.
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
     * Writes tags 0 to 7 in field order; for example, starttime goes under tag 3 and endtime under
     * tag 4, matching readFrom.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.time, 0);
        _os.write(this.priority, 1);
        _os.write(this.loglevel, 2);
        _os.write(this.starttime, 3);
        _os.write(this.endtime, 4);
        _os.write(this.report_ip, 5);
        _os.write(this.report_port, 6);
        _os.write(this.maxLogLines, 7);
    }

    /**
     * Each read passes the current field value as its type template.
     */
    public void readFrom(JceInputStream _is) {
        setTime(_is.read(this.time, 0, true));
        setPriority(_is.read(this.priority, 1, true));
        setLoglevel(_is.read(this.loglevel, 2, true));
        setStarttime(_is.read(this.starttime, 3, true));
        setEndtime(_is.read(this.endtime, 4, true));
        setReport_ip(_is.read(this.report_ip, 5, true));
        setReport_port(_is.read(this.report_port, 6, true));
        // Not required: when tag 7 is missing, the read returns the value passed in, so
        // maxLogLines keeps what it held before, for example 0 on a fresh object.
        setMaxLogLines(_is.read(this.maxLogLines, 7, false));
    }

    /**
     * Writes every field with its label at indent level _level.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.time, "time");
        _ds.display(this.priority, "priority");
        _ds.display(this.loglevel, "loglevel");
        _ds.display(this.starttime, "starttime");
        _ds.display(this.endtime, "endtime");
        _ds.display(this.report_ip, "report_ip");
        _ds.display(this.report_port, "report_port");
        _ds.display(this.maxLogLines, "maxLogLines");
    }
}
