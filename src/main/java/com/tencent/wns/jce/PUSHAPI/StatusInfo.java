/*
 * Encodes a map of STStatus records keyed by String, together with a LastMsgTime value, as a JCE
 * struct. writeTo puts the map under tag 0 and the long under tag 1, and readFrom reads them back
 * as optional tags. Each map value is encoded and decoded through its own STStatus struct methods
 * by the stream, and decoding the map relies on a shared static template that is built the first
 * time readFrom runs.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class StatusInfo extends JceStruct implements Cloneable {
    public String className() {
        return "PUSHAPI.StatusInfo";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.PUSHAPI.StatusInfo";
    }

    public StatusInfo() {
        this.mapStatus = null;
        this.LastMsgTime = 0;
    }

    public StatusInfo(Map<String, STStatus> mapStatus, long LastMsgTime) {
        this.mapStatus = null;
        this.LastMsgTime = 0;
        this.setMapStatus(mapStatus);
        this.setLastMsgTime(LastMsgTime);
    }

    public Map<String, STStatus> getMapStatus() {
        return this.mapStatus;
    }

    public void setMapStatus(Map<String, STStatus> mapStatus) {
        this.mapStatus = mapStatus;
    }

    public long getLastMsgTime() {
        return this.LastMsgTime;
    }

    public void setLastMsgTime(long LastMsgTime) {
        this.LastMsgTime = LastMsgTime;
    }

    /**
     * A null argument gives false. Otherwise the argument is cast and the map and LastMsgTime are
     * compared in that order.
     */
    public boolean equals(Object o) {
        boolean ret = false;
        if (o != null) {
            StatusInfo t = (StatusInfo) o;
            boolean same;
            if (!JceUtil.equals(this.mapStatus, t.mapStatus)) {
                same = false;
            } else if (!JceUtil.equals(this.LastMsgTime, t.LastMsgTime)) {
                same = false;
            } else {
                same = true;
            }

            ret = same;
        }

        return ret;
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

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
     * A null map is left out entirely, so the encoding then holds only tag 1. LastMsgTime is
     * always written.
     */
    public void writeTo(JceOutputStream _os) {
        if (this.mapStatus != null) {
            _os.write(this.mapStatus, 0);
        }

        _os.write(this.LastMsgTime, 1);
    }

    /**
     * This is the decoding template for tag 0, shared by all instances. Its single entry, a String
     * key paired with a new STStatus, tells the stream which key and value types to build when it
     * decodes the map.
     */
    static Map<String, STStatus> cache_mapStatus;

    public void readFrom(JceInputStream _is) {
        if (cache_mapStatus == null) {
            cache_mapStatus = new HashMap();
            String sampleKey = "";
            STStatus sampleValue = new STStatus();
            cache_mapStatus.put(sampleKey, sampleValue);
        }

        // The decoded map replaces mapStatus outright through the setter rather than being merged
        // into it, and LastMsgTime keeps its current value when tag 1 is absent.
        this.setMapStatus((Map) _is.read(cache_mapStatus, 0, false));
        this.setLastMsgTime(_is.read(this.LastMsgTime, 1, false));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.mapStatus, "mapStatus");
        _ds.display(this.LastMsgTime, "LastMsgTime");
    }

    public Map<String, STStatus> mapStatus = null;
    public long LastMsgTime = 0;
}
