/*
 * Encodes a status record of thirteen numeric and string fields as a JCE struct. writeTo places
 * the fields under tags 0 to 12 in declaration order, and readFrom reads the same tags back in
 * ascending order, treating every one of them as optional. equals compares all thirteen fields in
 * turn, clone delegates to super.clone, and display prints each field with its name. Instances are
 * also decoded as map values inside StatusInfo, through the stream's handling of nested structs.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class STStatus extends JceStruct implements Cloneable {
    public String className() {
        return "PUSHAPI.STStatus";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.PUSHAPI.STStatus";
    }

    public STStatus() {
        this.HBTime = 0;
        this.PushTime = 0;
        this.Qua = "";
        this.AccIp = 0;
        this.AccPort = 0;
        this.DeviceToken = "";
        this.AccId = 0;
        this.DeviceInfo = "";
        this.Flag = 0;
        this.LogoffTime = 0;
        this.SubAppid = 0;
        this.CoolingTime = 0;
        this.logUploadTime = 0;
    }

    /**
     * The fields are reset to their defaults and then assigned through the setters, so a null
     * String argument is stored as null and is left out by writeTo.
     */
    public STStatus(long HBTime, long PushTime, String Qua, long AccIp, long AccPort, String DeviceToken, long AccId, String DeviceInfo, int Flag, long LogoffTime, long SubAppid, long CoolingTime, long logUploadTime) {
        this.HBTime = 0;
        this.PushTime = 0;
        this.Qua = "";
        this.AccIp = 0;
        this.AccPort = 0;
        this.DeviceToken = "";
        this.AccId = 0;
        this.DeviceInfo = "";
        this.Flag = 0;
        this.LogoffTime = 0;
        this.SubAppid = 0;
        this.CoolingTime = 0;
        this.logUploadTime = 0;
        this.setHBTime(HBTime);
        this.setPushTime(PushTime);
        this.setQua(Qua);
        this.setAccIp(AccIp);
        this.setAccPort(AccPort);
        this.setDeviceToken(DeviceToken);
        this.setAccId(AccId);
        this.setDeviceInfo(DeviceInfo);
        this.setFlag(Flag);
        this.setLogoffTime(LogoffTime);
        this.setSubAppid(SubAppid);
        this.setCoolingTime(CoolingTime);
        this.setLogUploadTime(logUploadTime);
    }

    public long getHBTime() {
        return this.HBTime;
    }

    public void setHBTime(long HBTime) {
        this.HBTime = HBTime;
    }

    public long getPushTime() {
        return this.PushTime;
    }

    public void setPushTime(long PushTime) {
        this.PushTime = PushTime;
    }

    public String getQua() {
        return this.Qua;
    }

    public void setQua(String Qua) {
        this.Qua = Qua;
    }

    public long getAccIp() {
        return this.AccIp;
    }

    public void setAccIp(long AccIp) {
        this.AccIp = AccIp;
    }

    public long getAccPort() {
        return this.AccPort;
    }

    public void setAccPort(long AccPort) {
        this.AccPort = AccPort;
    }

    public String getDeviceToken() {
        return this.DeviceToken;
    }

    public void setDeviceToken(String DeviceToken) {
        this.DeviceToken = DeviceToken;
    }

    public long getAccId() {
        return this.AccId;
    }

    public void setAccId(long AccId) {
        this.AccId = AccId;
    }

    public String getDeviceInfo() {
        return this.DeviceInfo;
    }

    public void setDeviceInfo(String DeviceInfo) {
        this.DeviceInfo = DeviceInfo;
    }

    public int getFlag() {
        return this.Flag;
    }

    public void setFlag(int Flag) {
        this.Flag = Flag;
    }

    public long getLogoffTime() {
        return this.LogoffTime;
    }

    public void setLogoffTime(long LogoffTime) {
        this.LogoffTime = LogoffTime;
    }

    public long getSubAppid() {
        return this.SubAppid;
    }

    public void setSubAppid(long SubAppid) {
        this.SubAppid = SubAppid;
    }

    public long getCoolingTime() {
        return this.CoolingTime;
    }

    public void setCoolingTime(long CoolingTime) {
        this.CoolingTime = CoolingTime;
    }

    public long getLogUploadTime() {
        return this.logUploadTime;
    }

    public void setLogUploadTime(long logUploadTime) {
        this.logUploadTime = logUploadTime;
    }

    /**
     * A null argument gives false. Otherwise the argument is cast to STStatus and the fields are
     * compared from HBTime to logUploadTime, and the first mismatch decides the result.
     */
    public boolean equals(Object o) {
        boolean ret = false;
        if (o != null) {
            STStatus t = (STStatus) o;
            boolean same;
            if (!JceUtil.equals(this.HBTime, t.HBTime)) {
                same = false;
            } else if (!JceUtil.equals(this.PushTime, t.PushTime)) {
                same = false;
            } else if (!JceUtil.equals(this.Qua, t.Qua)) {
                same = false;
            } else if (!JceUtil.equals(this.AccIp, t.AccIp)) {
                same = false;
            } else if (!JceUtil.equals(this.AccPort, t.AccPort)) {
                same = false;
            } else if (!JceUtil.equals(this.DeviceToken, t.DeviceToken)) {
                same = false;
            } else if (!JceUtil.equals(this.AccId, t.AccId)) {
                same = false;
            } else if (!JceUtil.equals(this.DeviceInfo, t.DeviceInfo)) {
                same = false;
            } else if (!JceUtil.equals(this.Flag, t.Flag)) {
                same = false;
            } else if (!JceUtil.equals(this.LogoffTime, t.LogoffTime)) {
                same = false;
            } else if (!JceUtil.equals(this.SubAppid, t.SubAppid)) {
                same = false;
            } else if (!JceUtil.equals(this.CoolingTime, t.CoolingTime)) {
                same = false;
            } else if (!JceUtil.equals(this.logUploadTime, t.logUploadTime)) {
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

    /**
     * The numeric fields are always written. The String fields at tags 2, 5 and 7 are skipped when
     * null, so an instance whose Qua is null produces an encoding that goes straight from tag 1 to
     * tag 3.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.HBTime, 0);
        _os.write(this.PushTime, 1);
        if (this.Qua != null) {
            _os.write(this.Qua, 2);
        }

        _os.write(this.AccIp, 3);
        _os.write(this.AccPort, 4);
        if (this.DeviceToken != null) {
            _os.write(this.DeviceToken, 5);
        }

        _os.write(this.AccId, 6);
        if (this.DeviceInfo != null) {
            _os.write(this.DeviceInfo, 7);
        }

        _os.write(this.Flag, 8);
        _os.write(this.LogoffTime, 9);
        _os.write(this.SubAppid, 10);
        _os.write(this.CoolingTime, 11);
        _os.write(this.logUploadTime, 12);
    }

    /**
     * Every tag is optional. Each numeric read passes the current field value as its default, so
     * decoding a buffer that holds only tags 0 and 1 sets HBTime and PushTime and leaves AccIp
     * through logUploadTime unchanged. The reads go up in tag order, matching writeTo.
     */
    public void readFrom(JceInputStream _is) {
        this.setHBTime(_is.read(this.HBTime, 0, false));
        this.setPushTime(_is.read(this.PushTime, 1, false));
        // Strings are read without a default argument, so a missing tag 2, 5 or 7 replaces Qua,
        // DeviceToken or DeviceInfo with whatever readString returns for a missing tag, instead of
        // keeping the old value.
        this.setQua(_is.readString(2, false));
        this.setAccIp(_is.read(this.AccIp, 3, false));
        this.setAccPort(_is.read(this.AccPort, 4, false));
        this.setDeviceToken(_is.readString(5, false));
        this.setAccId(_is.read(this.AccId, 6, false));
        this.setDeviceInfo(_is.readString(7, false));
        // Flag is an int in this struct, so the int overloads of the stream write and read it,
        // unlike the byte Flag of STMsg.
        this.setFlag(_is.read(this.Flag, 8, false));
        this.setLogoffTime(_is.read(this.LogoffTime, 9, false));
        this.setSubAppid(_is.read(this.SubAppid, 10, false));
        this.setCoolingTime(_is.read(this.CoolingTime, 11, false));
        this.setLogUploadTime(_is.read(this.logUploadTime, 12, false));
    }

    /**
     * Appends each field to the builder with its name through a JceDisplayer set to the given
     * indent level, in the same order as the tags.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.HBTime, "HBTime");
        _ds.display(this.PushTime, "PushTime");
        _ds.display(this.Qua, "Qua");
        _ds.display(this.AccIp, "AccIp");
        _ds.display(this.AccPort, "AccPort");
        _ds.display(this.DeviceToken, "DeviceToken");
        _ds.display(this.AccId, "AccId");
        _ds.display(this.DeviceInfo, "DeviceInfo");
        _ds.display(this.Flag, "Flag");
        _ds.display(this.LogoffTime, "LogoffTime");
        _ds.display(this.SubAppid, "SubAppid");
        _ds.display(this.CoolingTime, "CoolingTime");
        _ds.display(this.logUploadTime, "logUploadTime");
    }

    public long HBTime = 0;
    public long PushTime = 0;
    /**
     * These String fields default to empty strings rather than null, so a fresh instance writes
     * tags 2, 5 and 7 instead of omitting them.
     */
    public String Qua = "";
    public long AccIp = 0;
    public long AccPort = 0;
    public String DeviceToken = "";
    public long AccId = 0;
    public String DeviceInfo = "";
    public int Flag = 0;
    public long LogoffTime = 0;
    public long SubAppid = 0;
    public long CoolingTime = 0;
    public long logUploadTime = 0;
}
