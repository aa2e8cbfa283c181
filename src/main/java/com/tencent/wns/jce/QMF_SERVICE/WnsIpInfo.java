/*
 * Holds one address entry (an int ip, a short port, a byte apn and a remark string) as a Jce
 * struct. writeTo encodes the four fields under tags 0 to 3, readFrom decodes them back through
 * the setters, and display renders them by name. The fields are public and the getters and setters
 * only read and assign them, so both routes touch the same state.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsIpInfo extends JceStruct implements Cloneable
{

    public int ip;
    public short port;
    public byte apn;
    public String remark;

    public String className()
    {
       // Short struct name, without the package prefix that fullClassName adds.
       return "QMF_SERVICE.WnsIpInfo";
    }

    public String fullClassName()
    {
       return "com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo";
    }
    
    public WnsIpInfo()
    {   
        ip = 0;
        port = 0;
        apn = 0;
        remark = "";

        // These setter calls repeat the assignments above, and the setters only assign, so the
        // object stays at zeros with an empty remark.
        setIp(ip);
        setPort(port);
        setApn(apn);
        setRemark(remark);
    }
    
    public WnsIpInfo(int ip, short port, byte apn, String remark)
    {   
        this.ip = ip;
        this.port = port;
        this.apn = apn;
        // remark is stored as given, including null, in which case writeTo leaves tag 3 out of the
        // encoding.
        this.remark = remark;

        setIp(ip);
        setPort(port);
        setApn(apn);
        setRemark(remark);
    }
    
    public int getIp(){
       return ip;
    }
    
    public void setIp(int ip) {
        this.ip = ip;   
    }
    
    public short getPort(){
       return port;
    }
    
    public void setPort(short port) {
        this.port = port;   
    }
    
    public byte getApn(){
       return apn;
    }
    
    public void setApn(byte apn) {
        this.apn = apn;   
    }
    
    public String getRemark(){
       return remark;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;   
    }
    

    public boolean equals(Object o)
    {
        if(o == null)
	    	{
            return false;
        }
        WnsIpInfo t = (WnsIpInfo) o;
        // Two instances are equal only when all four fields match, each compared through
        // JceUtil.equals.
        return (JceUtil.equals(ip,t.ip))
            && (JceUtil.equals(port,t.port))
            && (JceUtil.equals(apn,t.apn))
            && (JceUtil.equals(remark,t.remark));
    }

    public int hashCode()
    {
        try
        {
           throw new Exception("Need define key first!");
        }
        catch (Exception ex)
        {
           ex.printStackTrace();
        }
        return 0;
    }

    public Object clone()
    {
        Object o = null;
        try
        {
            // Object.clone makes a field-by-field copy, so the copy shares the same remark String.
            o = super.clone();
        }
        catch(CloneNotSupportedException ex)
        {
            assert false;
        }
        return o;
    }


    public void writeTo(JceOutputStream _os)
    {
        // These tag numbers must match the ones in readFrom, or data written by one side will not
        // decode on the other.
        _os.write(ip, 0);
        _os.write(port, 1);
        _os.write(apn, 2);
        // A null remark is skipped rather than written, so the encoded form then has no tag 3.
        if (remark != null)
            _os.write(remark, 3);
    }

    public void readFrom(JceInputStream _is)
    {
        // Each read is optional and takes the current field value as its fallback, so an absent
        // tag leaves that field as it was, which is 0 on a fresh object.
        setIp(_is.read(ip, 0, false));
        setPort(_is.read(port, 1, false));
        setApn(_is.read(apn, 2, false));
        // readString gets no fallback, so remark is replaced by whatever the stream yields for tag
        // 3.
        setRemark(_is.readString(3, false));
    }

    public void display(StringBuilder _os, int _level)
    {
        // Appends each field with its name to the builder at the given indent level.
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(ip,"ip");
        _ds.display(port,"port");
        _ds.display(apn,"apn");
        _ds.display(remark,"remark");
    }

}
