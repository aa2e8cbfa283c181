/*
 * Encodes the token a request carries as a JCE struct: Type at required tag 0, the Key bytes at
 * tag 1 and the ExtKey map at tag 2, both optional. writeTo omits a null Key or ExtKey, and
 * QmfUpstream nests one of these at its tag 6.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Token sent with every upstream: its type (64 A2, 128 SID), the key bytes and extra keys by id.
 */
public final class QmfTokenInfo extends JceStruct implements Cloneable {

    public int Type = 0;
    public byte[] Key = null;
    /**
     * Extra keys by integer id; null means none, and tag 2 is then not written.
     */
    public Map<Integer, byte[]> ExtKey = null;

    public QmfTokenInfo() {
    }

    public QmfTokenInfo(int Type, byte[] Key, Map<Integer, byte[]> ExtKey) {
        this.Type = Type;
        this.Key = Key;
        this.ExtKey = ExtKey;
    }

    public String className() {
        return "QMF_PROTOCAL.QmfTokenInfo";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo";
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
        _os.write(this.Type, 0);
        if (this.Key != null) {
            _os.write(this.Key, 1);
        }
        if (this.ExtKey != null) {
            _os.write(this.ExtKey, 2);
        }
    }

    static byte[] cache_Key = new byte[1];
    static Map<Integer, byte[]> cache_ExtKey;

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        this.Type = _is.read(this.Type, 0, true);
        this.Key = _is.read(cache_Key, 1, false);
        // The map prototype is built on first read with one entry, key 0 and a one-byte array, so
        // read can learn both the key type and the value type; it is static and reused by every
        // instance.
        if (cache_ExtKey == null) {
            cache_ExtKey = new HashMap<Integer, byte[]>();
            cache_ExtKey.put(0, new byte[1]);
        }
        this.ExtKey = (Map<Integer, byte[]>) _is.read(cache_ExtKey, 2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.Type, "Type");
        _ds.display(this.Key, "Key");
        _ds.display(this.ExtKey, "ExtKey");
    }
}
