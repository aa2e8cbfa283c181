/*
 * Holds one server endpoint: an operator code, a four-byte IPv4 address, a port, a free-text
 * remark and a list type. The full constructor copies the given address into the preallocated
 * array, so a longer array throws and a shorter one leaves the trailing bytes zero. getIp returns
 * the internal array itself.
 */
package com.tencent.wns.Configuration;

import com.tencent.wns.RequestManager.ByteConvert;

public class IpInfo {
    public int apn = 0;     // 对应的运营商信息
    public byte[] ip = new byte[4];   // 32位的IP数据
    public int port = 0;    // 端口
    public String remark = null;    // 备注，可以用于保存IP测速结果

    public int type;
    public IpInfo() {
        super();
    }
    public IpInfo(byte[] ip, int port, int type, int apn) {
        super();
        this.apn = apn;
        System.arraycopy(ip, 0, this.ip, 0, ip.length);
        this.port = port;
        this.remark = null;
        this.type = type;
    }

    public byte[] getIp() {
        return this.ip;
    }
    
    public String toString() {
        return "" + apn + "" + ByteConvert.bytesToIPAddress(ip)+" port = "+port+" type = "+type;
    }

    public String getStringIp() {
        return ByteConvert.bytesToIPAddress(ip);
    }
}
