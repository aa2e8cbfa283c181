/*
 * Configuration reply struct: cookies go under JCE tag 0 and the key-to-bytes config map under tag
 * 1. readFrom rebuilds both, using a shared sample map to tell the decoder the key and value
 * types. It puts in a new empty map when tag 1 is missing.
 */
package QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration reply: new cookies and the configuration, main key ("WNSSettting", "TraceLog",
 * "WNSServerList") to an encoded UniAttribute of string values. An absent map reads as empty.
 */
public final class mobile_get_config_rsp extends JceStruct implements Cloneable {

    public String cookies = "";
    public Map<String, byte[]> config = new HashMap<String, byte[]>();

    public mobile_get_config_rsp() {
    }

    public mobile_get_config_rsp(String cookies, Map<String, byte[]> config) {
        this.cookies = cookies;
        this.config = config;
    }

    public Map<String, byte[]> getConfig() {
        return this.config;
    }

    public String className() {
        return "QMF_PROTOCAL.mobile_get_config_rsp";
    }

    public String fullClassName() {
        return "QMF_PROTOCAL.mobile_get_config_rsp";
    }

    /**
     * Object.clone is shallow, so a clone shares the same config map and byte arrays with the
     * original.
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
        if (this.cookies != null) {
            _os.write(this.cookies, 0);
        }
        if (this.config != null) {
            _os.write(this.config, 1);
        }
    }

    /**
     * Created lazily on the first readFrom and then shared by every instance. Its single entry
     * serves only as a type template for the map decoder.
     */
    static Map<String, byte[]> cache_config;

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        this.cookies = _is.readString(0, false);
        if (cache_config == null) {
            cache_config = new HashMap<String, byte[]>();
            cache_config.put("", new byte[1]);
        }
        Map<String, byte[]> read = (Map<String, byte[]>) _is.read(cache_config, 1, false);
        // Keeps config non-null after a read, so callers of getConfig can iterate it without a
        // null check.
        this.config = read != null ? read : new HashMap<String, byte[]>();
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.cookies, "cookies");
        _ds.display(this.config, "config");
    }
}
