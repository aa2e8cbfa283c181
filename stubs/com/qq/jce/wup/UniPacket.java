// Stand-in for the outside WUP library (com.qq.jce.wup.UniPacket), written from the project's callers:
// a UniAttribute that also carries a servant and a function name (tags 0 and 1; the attributes at tag 2).
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public class UniPacket extends UniAttribute {

    private String servantName = "";
    private String funcName = "";

    public void setServantName(String name) {
        servantName = name;
    }

    public String getServantName() {
        return servantName;
    }

    public void setFuncName(String name) {
        funcName = name;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setEncodeName(String name) {
        // values are always written as UTF-8
    }

    @Override
    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        os.write(servantName, 0);
        os.write(funcName, 1);
        os.write(super.encode(), 2);
        return os.toByteArray();
    }

    @Override
    public void decode(byte[] buffer) {
        JceInputStream is = new JceInputStream(buffer);
        servantName = is.readString(0, true);
        funcName = is.readString(1, true);
        super.decode(is.read(new byte[1], 2, true));
    }
}
