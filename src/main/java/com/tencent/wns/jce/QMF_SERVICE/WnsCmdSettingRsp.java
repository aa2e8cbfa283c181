/*
 * Models a settings response as a Jce struct of an int type on tag 0 and a string setting on tag
 * 1. writeTo and readFrom use the same tags, and display prints both by name.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdSettingRsp extends JceStruct implements Cloneable {
    /**
     * Defaults: type 0 and an empty setting.
     */
    public int type = 0;
    public String setting = "";

    public WnsCmdSettingRsp() {
        setType(this.type);
        setSetting(this.setting);
    }

    public WnsCmdSettingRsp(int type, String setting) {
        setType(type);
        setSetting(setting);
    }

    public String className() {
        return "QMF_SERVICE.WnsCmdSettingRsp";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_SERVICE.WnsCmdSettingRsp";
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSetting() {
        return this.setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        WnsCmdSettingRsp t = (WnsCmdSettingRsp) o;
        if (!(JceUtil.equals(this.type, t.type) && JceUtil.equals(this.setting, t.setting))) {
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
     * type is a primitive and is always written; setting is skipped when null, so new
     * WnsCmdSettingRsp(3, null) encodes only tag 0 with value 3.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
        if (this.setting != null) {
            _os.write(this.setting, 1);
        }
    }

    /**
     * Tag 0 is read as required, so a stream without it makes the decode fail, unlike every other
     * field in these structs; tag 1 stays optional.
     */
    public void readFrom(JceInputStream _is) {
        setType(_is.read(this.type, 0, true));
        setSetting(_is.readString(1, false));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.type, "type");
        _ds.display(this.setting, "setting");
    }
}
