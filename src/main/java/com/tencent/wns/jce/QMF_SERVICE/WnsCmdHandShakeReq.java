/*
 * Handshake request struct pairing an int type under tag 0 with an optional nested SdkConnMgrInfo
 * under tag 1. writeTo always emits type and emits the nested struct only when it is set. readFrom
 * decodes the same tags and asks the stream to treat tag 0 as required. A static cache_mgr_info is
 * built on the first readFrom and then passed to the stream as the template for tag 1 on every
 * later read.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdHandShakeReq extends JceStruct implements
        Cloneable {

    public int type = 0;

    /**
     * Null until set; while null it is left out of the encoding entirely.
     */
    public SdkConnMgrInfo mgr_info = null;

    public WnsCmdHandShakeReq() {
        setType(this.type);
        setMgr_info(this.mgr_info);
    }

    public WnsCmdHandShakeReq(int type, SdkConnMgrInfo mgr_info) {
        setType(type);
        setMgr_info(mgr_info);
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SdkConnMgrInfo getMgr_info() {
        return this.mgr_info;
    }

    public void setMgr_info(SdkConnMgrInfo mgr_info) {
        this.mgr_info = mgr_info;
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        WnsCmdHandShakeReq t = (WnsCmdHandShakeReq) o;
        return (JceUtil.equals(this.type, t.type)) && (JceUtil.equals(this.mgr_info, t.mgr_info));
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert (false);
        }
        return o;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
       
        if(this.mgr_info != null) {
        	 _os.write(this.mgr_info, 1);
        }
    }

    /**
     * Shared by all instances and created lazily; it is only handed to the stream as the prototype
     * that tells it which struct type tag 1 holds.
     */
    static SdkConnMgrInfo cache_mgr_info;

    /**
     * Tag 0 is read with the required flag true, so a message lacking it is rejected by the stream
     * instead of falling back to the current type; tag 1 stays optional.
     */
    public void readFrom(JceInputStream _is) {
        setType(_is.read(this.type, 0, true));

        if (cache_mgr_info == null) {
            cache_mgr_info = new SdkConnMgrInfo();
        }
       
        setMgr_info((SdkConnMgrInfo) _is.read(cache_mgr_info, 1, false));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.type, "type");
        _ds.display(this.mgr_info, "mgr_info");
    }

	public String className() {
		return "QMF_SERVICE.WnsCmdHandShakeReq";
	}

	public String fullClassName() {
		return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeReq";
	}
}
