/*
 * Bundles a batch of LogInfo records with client details (a qua string, a byte plat, a short
 * version, an int size, a byte-array UID and a string sUID) for JCE encoding under tags 0 to 6.
 * writeTo always emits tags 0 to 4 and emits 5 and 6 only when UID or sUID is non-null. readFrom
 * requires tags 0 to 4 and treats 5 and 6 as optional. The list and the byte array are decoded
 * with the help of static prototypes that all instances share, and display prints every field,
 * including the nested records.
 */
package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class WnsCmdReportLog extends JceStruct
      implements Cloneable {
    public String qua;
    public byte plat;
    public short version;
    /**
     * Set only by the caller; nothing here derives it from loglist.
     */
    public int size;
    public ArrayList<LogInfo> loglist;
    public byte[] UID;
    public String sUID;

    public String className() {
        return "QMF_LOG.WnsCmdReportLog";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_LOG.WnsCmdReportLog";
    }

    /**
     * Strings default to empty, numbers to zero, and loglist and UID to null.
     */
    public WnsCmdReportLog() {
        this.qua = "";
        this.plat = 0;
        this.version = 0;
        this.size = 0;
        this.loglist = null;
        this.UID = null;
        this.sUID = "";

        setQua(this.qua);
        setPlat(this.plat);
        setVersion(this.version);
        setSize(this.size);
        setLoglist(this.loglist);
        setUID(this.UID);
        setSUID(this.sUID);
    }

    public WnsCmdReportLog(String qua, byte plat, short version, int size, ArrayList<LogInfo> loglist, byte[] UID, String sUID)
    {
        setQua(qua);
        setPlat(plat);
        setVersion(version);
        setSize(size);
        setLoglist(loglist);
        setUID(UID);
        setSUID(sUID);
    }

    public String getQua()
    {
        return this.qua;
    }
    public void setQua(String qua) {
        this.qua = qua;
    }
    public byte getPlat()
    {
        return this.plat;
    }
    public void setPlat(byte plat) {
        this.plat = plat;
    }
    public short getVersion()
    {
        return this.version;
    }
    public void setVersion(short version) {
        this.version = version;
    }
    public int getSize()
    {
        return this.size;
    }
    public void setSize(int size) {
        this.size = size;
    }
    public ArrayList<LogInfo> getLoglist()
    {
        return this.loglist;
    }
    public void setLoglist(ArrayList<LogInfo> loglist) {
        this.loglist = loglist;
    }
    public byte[] getUID()
    {
        return this.UID;
    }
    public void setUID(byte[] UID) {
        this.UID = UID;
    }
    public String getSUID()
    {
        return this.sUID;
    }
    public void setSUID(String sUID) {
        this.sUID = sUID;
    }
    /**
     * Compares all seven fields through JceUtil.equals, including the list and the byte array;
     * null gives false.
     */
    public boolean equals(Object o) {
        if (o == null) return false;

        WnsCmdReportLog t = (WnsCmdReportLog)o;
        return (JceUtil.equals(this.qua, t.qua)) && 
               (JceUtil.equals(this.plat, t.plat)) && 
               (JceUtil.equals(this.version, t.version)) && 
               (JceUtil.equals(this.size, t.size)) && 
               (JceUtil.equals(this.loglist, t.loglist)) && 
               (JceUtil.equals(this.UID, t.UID)) && 
               (JceUtil.equals(this.sUID, t.sUID));
    }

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
     * Shallow copy: the clone shares the same loglist and UID objects with the original, so
     * changing the list contents or the bytes through one shows in the other.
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
     * Tags 0 to 4 are written unconditionally; UID and sUID are skipped when null, in line with
     * their being optional in readFrom.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.qua, 0);
        _os.write(this.plat, 1);
        _os.write(this.version, 2);
        _os.write(this.size, 3);
        _os.write(this.loglist, 4);
        if (this.UID != null) {
            _os.write(this.UID, 5);
        }
        if (this.sUID != null)
            _os.write(this.sUID, 6);
    }

    /**
     * Static prototypes are created on the first readFrom and reused by every later call on any
     * instance; they only tell the stream which types to decode.
     */
    static byte[] cache_UID;
    static ArrayList<LogInfo> cache_loglist;
    public void readFrom(JceInputStream _is) {
        setQua(_is.readString(0, true));
        setPlat(_is.read(this.plat, 1, true));
        setVersion(_is.read(this.version, 2, true));
        setSize(_is.read(this.size, 3, true));
        // A one-element list holding a default LogInfo marks the element type for reading the list
        // at tag 4.
        if (cache_loglist == null) {
            cache_loglist = new ArrayList<>();
            LogInfo _tmp = new LogInfo();
            cache_loglist.add(_tmp);
        }
        // Tag 4 is required; the list read from the stream replaces loglist.
        setLoglist((ArrayList)_is.read(cache_loglist, 4, true));
        // A one-byte array marks tag 5 as a byte array for the read.
        if (cache_UID == null) {
            cache_UID = new byte[1];
            byte _tmp = 0;
            cache_UID[0] = _tmp;
        }
        // Tags 5 and 6 are read as optional, so streams written without UID or sUID, which writeTo
        // produces when they are null, still decode.
        setUID(_is.read(cache_UID, 5, false));
        setSUID(_is.readString(6, false));
    }

    /**
     * The nested list goes through the same displayer as the other six fields.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.qua, "qua");
        _ds.display(this.plat, "plat");
        _ds.display(this.version, "version");
        _ds.display(this.size, "size");
        _ds.display(this.loglist, "loglist");
        _ds.display(this.UID, "UID");
        _ds.display(this.sUID, "sUID");
    }
}
