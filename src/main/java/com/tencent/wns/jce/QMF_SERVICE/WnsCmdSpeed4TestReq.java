/*
 * Models a speed-test request as a Jce struct with one list of WnsIpInfo on tag 0, written by
 * writeTo when non-null, read back as optional by readFrom and shown by display. The static cache
 * is a lazily built one-element template shared by every instance.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class WnsCmdSpeed4TestReq extends JceStruct implements Cloneable {
    static ArrayList<WnsIpInfo> cache_speed4test;
    /**
     * Has no initializer; both constructors assign null first and then call the setter.
     */
    public ArrayList<WnsIpInfo> speed4test;

    public WnsCmdSpeed4TestReq() {
        this.speed4test = null;
        setSpeed4test(this.speed4test);
    }

    public WnsCmdSpeed4TestReq(ArrayList<WnsIpInfo> speed4test) {
        this.speed4test = null;
        setSpeed4test(speed4test);
    }

    public String className() {
        return "QMF_SERVICE.WnsCmdSpeed4TestReq";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdSpeed4TestReq";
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
        if (!JceUtil.equals(this.speed4test, ((WnsCmdSpeed4TestReq) o).speed4test)) {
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
     * A null list is omitted, so an instance built with the no-argument constructor writes
     * nothing.
     */
    public void writeTo(JceOutputStream _os) {
        if (this.speed4test != null) {
            _os.write(this.speed4test, 0);
        }
    }

    /**
     * The single default WnsIpInfo in the template tells the stream the list's element type; the
     * template is built once and reused across instances.
     */
    public void readFrom(JceInputStream _is) {
        if (cache_speed4test == null) {
            cache_speed4test = new ArrayList<>();
            cache_speed4test.add(new WnsIpInfo());
        }
        setSpeed4test((ArrayList) _is.read(cache_speed4test, 0, false));
    }

    public void display(StringBuilder _os, int _level) {
        new JceDisplayer(_os, _level).display(this.speed4test, "speed4test");
    }
}
