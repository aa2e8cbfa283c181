/*
 * Handshake response struct holding an int type (tag 0), a list of WnsIpInfo entries (tag 1), a
 * byte uprinciple (tag 2) and a string clientinfo (tag 3). writeTo always writes type and the
 * byte, and skips the list and the string when they are null. readFrom reads the tags in the same
 * order and requires only tag 0. A lazily built static one-element list serves as the template for
 * decoding tag 1.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class WnsCmdHandShakeRsp extends JceStruct implements
        Cloneable {

    public int type = 0;

    /**
     * Null by default; writeTo omits tag 1 for as long as it stays null.
     */
    public ArrayList<WnsIpInfo> redirect = null;

    public byte uprinciple = 0 ;

    /**
     * Starts as an empty string, so a default-built response still writes tag 3; setting it to
     * null drops the tag.
     */
    public String clientinfo = "";

    public WnsCmdHandShakeRsp() {
        setType(this.type);
        setRedirect(this.redirect);
        setUprinciple(this.uprinciple);
        setClientinfo(this.clientinfo);
    }

    public WnsCmdHandShakeRsp(int type, ArrayList<WnsIpInfo> redirect, byte uprinciple, String clientinfo) {
        setType(type);
        setRedirect(redirect);
        setUprinciple(uprinciple);
        setClientinfo(clientinfo);
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<WnsIpInfo> getRedirect() {
        return this.redirect;
    }

    public void setRedirect(ArrayList<WnsIpInfo> redirect) {
        this.redirect = redirect;
    }

    public byte getUprinciple() {
        return this.uprinciple;
    }

    public void setUprinciple(byte uprinciple) {
        this.uprinciple = uprinciple;
    }

    public String getClientinfo() {
        return this.clientinfo;
    }

    public void setClientinfo(String clientinfo) {
        this.clientinfo = clientinfo;
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        WnsCmdHandShakeRsp t = (WnsCmdHandShakeRsp) o;
        return (JceUtil.equals(this.type, t.type)) && (JceUtil.equals(this.redirect, t.redirect)) && (JceUtil.equals(this.uprinciple, t.uprinciple)) && (JceUtil.equals(this.clientinfo, t.clientinfo));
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
        if(this.redirect != null) {
        	_os.write(this.redirect, 1);
        }
        _os.write(this.uprinciple, 2);
        if(this.clientinfo != null) {
	        _os.write(this.clientinfo, 3);
        }
    }

    /**
     * Holds one default WnsIpInfo so the stream knows the element type of the list at tag 1; it is
     * created once and shared by all instances.
     */
    static ArrayList<WnsIpInfo> cache_redirect;

    /**
     * Example: for a stream carrying only tags 0 and 3, type and clientinfo come from the stream
     * and uprinciple keeps its prior value, because it is passed as its own default.
     */
    public void readFrom(JceInputStream _is) {
        setType(_is.read(this.type, 0, true));

        if (cache_redirect == null) {
            cache_redirect = new ArrayList<WnsIpInfo>();
            WnsIpInfo r = new WnsIpInfo();
            cache_redirect.add(r);
        }
        setRedirect((ArrayList<WnsIpInfo>) _is.read(cache_redirect, 1, false));

        setUprinciple(_is.read(this.uprinciple, 2, false));

        // readString gets no default value, so clientinfo takes whatever the stream yields for a
        // missing tag 3 instead of keeping its earlier value.
        setClientinfo(_is.readString(3, false));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.type, "type");
        _ds.display(this.redirect, "redirect");
        _ds.display(this.uprinciple, "uprinciple");
        _ds.display(this.clientinfo, "clientinfo");
    }

	public String className() {
		return "QMF_SERVICE.WnsCmdHandShakeRsp";
	}

	public String fullClassName() {
		return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeRsp";
	}
}
