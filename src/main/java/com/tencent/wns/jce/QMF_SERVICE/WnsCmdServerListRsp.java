/*
 * Models a server-list response as a Jce struct of two lists of WnsIpInfo, optimumip on tag 0 and
 * speed4test on tag 1. writeTo encodes each non-null list, readFrom decodes both tags as optional,
 * and equals compares the lists with JceUtil.equals. The static caches are lazily built
 * one-element lists shared by every instance.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class WnsCmdServerListRsp extends JceStruct implements Cloneable {
    /**
     * Templates for readFrom: each holds a single default WnsIpInfo so the stream knows the
     * element type of the list to decode.
     */
    static ArrayList<WnsIpInfo> cache_optimumip;
    static ArrayList<WnsIpInfo> cache_speed4test;
    public ArrayList<WnsIpInfo> optimumip = null;
    public ArrayList<WnsIpInfo> speed4test = null;

    /**
     * Both lists start null and are routed through the setters.
     */
    public WnsCmdServerListRsp() {
        setOptimumip(this.optimumip);
        setSpeed4test(this.speed4test);
    }

    public WnsCmdServerListRsp(ArrayList<WnsIpInfo> optimumip, ArrayList<WnsIpInfo> speed4test) {
        setOptimumip(optimumip);
        setSpeed4test(speed4test);
    }

    public String className() {
        return "QMF_SERVICE.WnsCmdServerListRsp";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdServerListRsp";
    }

    public ArrayList<WnsIpInfo> getOptimumip() {
        return this.optimumip;
    }

    public void setOptimumip(ArrayList<WnsIpInfo> optimumip) {
        this.optimumip = optimumip;
    }

    public ArrayList<WnsIpInfo> getSpeed4test() {
        return this.speed4test;
    }

    public void setSpeed4test(ArrayList<WnsIpInfo> speed4test) {
        this.speed4test = speed4test;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        WnsCmdServerListRsp t = (WnsCmdServerListRsp) o;
        if (!(JceUtil.equals(this.optimumip, t.optimumip) && JceUtil.equals(this.speed4test, t.speed4test))) {
            return false;
        }
        return true;
    }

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
     * A null list is omitted, so a fresh instance, whose lists are both null, writes nothing.
     */
    public void writeTo(JceOutputStream _os) {
        if (this.optimumip != null) {
            _os.write(this.optimumip, 0);
        }
        if (this.speed4test != null) {
            _os.write(this.speed4test, 1);
        }
    }

    /**
     * Each template is created before its first read and then reused by every later call, on any
     * instance.
     */
    public void readFrom(JceInputStream _is) {
        if (cache_optimumip == null) {
            cache_optimumip = new ArrayList<>();
            cache_optimumip.add(new WnsIpInfo());
        }
        setOptimumip((ArrayList) _is.read(cache_optimumip, 0, false));
        if (cache_speed4test == null) {
            cache_speed4test = new ArrayList<>();
            cache_speed4test.add(new WnsIpInfo());
        }
        setSpeed4test((ArrayList) _is.read(cache_speed4test, 1, false));
    }

    /**
     * Prints each list under its name at indentation _level.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.optimumip, "optimumip");
        _ds.display(this.speed4test, "speed4test");
    }
}
