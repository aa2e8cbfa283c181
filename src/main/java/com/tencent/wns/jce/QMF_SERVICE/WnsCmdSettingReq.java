/*
 * Wraps one int, the kind of setting requested, as a JCE struct: writeTo puts it at tag 0 and
 * readFrom requires it there, so both ends must keep that tag.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Setting request, the counterpart of WnsCmdSettingRsp: the type of setting asked for at tag 0.
 */
public final class WnsCmdSettingReq extends JceStruct implements Cloneable {
    /**
     * 0 until set; this class does not list what the values mean.
     */
    public int type = 0;

    public WnsCmdSettingReq() {
    }

    public WnsCmdSettingReq(int type) {
        this.type = type;
    }

    public String className() {
        return "QMF_SERVICE.WnsCmdSettingReq";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdSettingReq";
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
        _os.write(this.type, 0);
    }

    public void readFrom(JceInputStream _is) {
        // The current value is passed as the default for this required read.
        this.type = _is.read(this.type, 0, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.type, "type");
    }
}
