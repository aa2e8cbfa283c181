/*
 * Describes the client's address as a JCE struct with IP type, port, IPv4 and IPv6 at tags 0 to 3;
 * writeTo and readFrom share those tags, the first three are required on read, and IPv6 is
 * optional and not written when null.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Client address sent with every upstream: IP type, port, IPv4 as an int and IPv6 bytes.
 */
public final class QmfClientIpInfo extends JceStruct implements Cloneable {

    public byte IpType = 0;
    /**
     * A Java short is signed, so ports above 32767 are held as negative values; 443 fits as is,
     * while 50000 is stored as -15536.
     */
    public short Port = 0;
    public int Ipv4 = 0;
    public byte[] Ipv6 = null;

    public QmfClientIpInfo() {
    }

    public QmfClientIpInfo(byte IpType, short Port, int Ipv4, byte[] Ipv6) {
        this.IpType = IpType;
        this.Port = Port;
        this.Ipv4 = Ipv4;
        this.Ipv6 = Ipv6;
    }

    public String className() {
        return "QMF_PROTOCAL.QmfClientIpInfo";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_PROTOCAL.QmfClientIpInfo";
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
        _os.write(this.IpType, 0);
        _os.write(this.Port, 1);
        _os.write(this.Ipv4, 2);
        if (this.Ipv6 != null) {
            _os.write(this.Ipv6, 3);
        }
    }

    /**
     * Prototype only: tells read to decode a byte array at tag 3.
     */
    static byte[] cache_Ipv6 = new byte[1];

    public void readFrom(JceInputStream _is) {
        this.IpType = _is.read(this.IpType, 0, true);
        this.Port = _is.read(this.Port, 1, true);
        this.Ipv4 = _is.read(this.Ipv4, 2, true);
        // Ipv6 is optional, so an IPv4-only body may leave tag 3 out.
        this.Ipv6 = _is.read(cache_Ipv6, 3, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.IpType, "IpType");
        _ds.display(this.Port, "Port");
        _ds.display(this.Ipv4, "Ipv4");
        _ds.display(this.Ipv6, "Ipv6");
    }
}
