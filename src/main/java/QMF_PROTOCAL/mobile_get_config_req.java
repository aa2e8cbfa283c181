/*
 * Configuration request struct, written and read as JCE tags 0 to 2 in field order: appid, type
 * and cookies.
 */
package QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Configuration request: the app id, a type (always 0 from the callers) and the cookies of the
 * configuration held so far.
 */
public final class mobile_get_config_req extends JceStruct implements Cloneable {

    public int appid = 0;
    public int type = 0;
    public String cookies = "";

    public mobile_get_config_req() {
    }

    public mobile_get_config_req(int appid, int type, String cookies) {
        this.appid = appid;
        this.type = type;
        this.cookies = cookies;
    }

    public String className() {
        return "QMF_PROTOCAL.mobile_get_config_req";
    }

    public String fullClassName() {
        return "QMF_PROTOCAL.mobile_get_config_req";
    }

    /**
     * Shallow copy through Object.clone, so the cookies string is shared between the copies.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
            return null;
        }
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.appid, 0);
        _os.write(this.type, 1);
        // A null cookies string is skipped rather than written, so the encoded request then
        // carries no tag 2.
        if (this.cookies != null) {
            _os.write(this.cookies, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        // appid is required and a missing type keeps its current value. cookies takes readString's
        // result directly, with no default taken from the field.
        this.appid = _is.read(this.appid, 0, true);
        this.type = _is.read(this.type, 1, false);
        this.cookies = _is.readString(2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.appid, "appid");
        _ds.display(this.type, "type");
        _ds.display(this.cookies, "cookies");
    }
}
