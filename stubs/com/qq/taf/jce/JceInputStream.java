// Stand-in for the outside JCE serialization library (com.qq.taf.jce.JceInputStream), written from the
// project's callers. Reads the encoding described in JceOutputStream. Element types of lists and maps come
// from the sample the caller passes (a list holding one element, a map holding one entry). An absent
// optional field gives the default for numbers and null for strings, byte arrays, structs, lists and maps;
// an absent required field throws JceDecodeException.
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {

    public static class JceDecodeException extends RuntimeException {
        public JceDecodeException(String s) {
            super(s);
        }
    }

    private final byte[] buf;
    private int pos;
    private int headType, headTag;

    public JceInputStream(byte[] buf) {
        this.buf = buf;
    }

    private int u8() {
        if (pos >= buf.length) throw new JceDecodeException("buffer underflow");
        return buf[pos++] & 0xFF;
    }

    private long raw(int bytes) {
        long v = 0;
        for (int i = 0; i < bytes; i++) {
            v = (v << 8) | u8();
        }
        return v;
    }

    private void readHead() {
        int b = u8();
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) headTag = u8();
    }

    /** Moves to the field with this tag in the current struct; false (position kept) if it is absent. */
    private boolean skipToTag(int tag) {
        while (pos < buf.length) {
            int start = pos;
            readHead();
            if (headType == JceOutputStream.STRUCT_END || headTag > tag) {
                pos = start;
                return false;
            }
            if (headTag == tag) return true;
            skipField(headType);
        }
        return false;
    }

    private boolean find(int tag, boolean required) {
        if (skipToTag(tag)) return true;
        if (required) throw new JceDecodeException("required field missing, tag " + tag);
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceOutputStream.INT8: pos += 1; break;
            case JceOutputStream.INT16: pos += 2; break;
            // Types 4 and 5 are float and double in JCE; this stub only skips them and, unlike the
            // library, has no reader for either.
            case JceOutputStream.INT32: case 4: pos += 4; break;
            case JceOutputStream.INT64: case 5: pos += 8; break;
            case JceOutputStream.STRING1: pos += u8(); break;
            case JceOutputStream.STRING4: pos += (int) raw(4); break;
            case JceOutputStream.MAP: {
                int n = readSize();
                for (int i = 0; i < n * 2; i++) { readHead(); skipField(headType); }
                break;
            }
            case JceOutputStream.LIST: {
                int n = readSize();
                for (int i = 0; i < n; i++) { readHead(); skipField(headType); }
                break;
            }
            case JceOutputStream.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceOutputStream.STRUCT_END: case JceOutputStream.ZERO: break;
            case JceOutputStream.SIMPLE_LIST: readHead(); pos += readSize(); break;
            default: throw new JceDecodeException("bad type " + type);
        }
        if (pos > buf.length) throw new JceDecodeException("buffer underflow");
    }

    private void skipToStructEnd() {
        while (true) {
            readHead();
            if (headType == JceOutputStream.STRUCT_END) return;
            skipField(headType);
        }
    }

    private int readSize() {
        find(0, true);
        long n = number();
        if (n < 0 || n > buf.length - pos) throw new JceDecodeException("bad size " + n);
        return (int) n;
    }

    public boolean read(boolean def, int tag, boolean required) {
        return find(tag, required) ? number() != 0 : def;
    }

    public byte read(byte def, int tag, boolean required) {
        return find(tag, required) ? (byte) number() : def;
    }

    public short read(short def, int tag, boolean required) {
        return find(tag, required) ? (short) number() : def;
    }

    public int read(int def, int tag, boolean required) {
        return find(tag, required) ? (int) number() : def;
    }

    public long read(long def, int tag, boolean required) {
        return find(tag, required) ? number() : def;
    }

    /** The number whose head was just read. */
    private long number() {
        switch (headType) {
            case JceOutputStream.ZERO: return 0;
            case JceOutputStream.INT8: return (byte) raw(1);
            case JceOutputStream.INT16: return (short) raw(2);
            case JceOutputStream.INT32: return (int) raw(4);
            case JceOutputStream.INT64: return raw(8);
            default: throw new JceDecodeException("type " + headType + " is no number, tag " + headTag);
        }
    }

    public String readString(int tag, boolean required) {
        if (!find(tag, required)) return null;
        int len;
        if (headType == JceOutputStream.STRING1) len = u8();
        else if (headType == JceOutputStream.STRING4) len = (int) raw(4);
        else throw new JceDecodeException("type " + headType + " is no string, tag " + tag);
        if (len < 0 || len > buf.length - pos) throw new JceDecodeException("bad string length " + len);
        try {
            // Strings are always decoded as UTF-8 here, whereas the JCE library decodes with a
            // settable server encoding, GBK by default.
            String s = new String(buf, pos, len, "UTF-8");
            pos += len;
            return s;
        } catch (UnsupportedEncodingException e) {
            throw new JceDecodeException(e.toString());
        }
    }

    public byte[] read(byte[] sample, int tag, boolean required) {
        if (!find(tag, required)) return null;
        // Only the simple-list form is accepted for a byte array here, while the JCE library also
        // reads a byte array written as a general list of single bytes.
        if (headType != JceOutputStream.SIMPLE_LIST) throw new JceDecodeException("type " + headType + " is no byte array, tag " + tag);
        readHead();
        int n = readSize();
        byte[] b = new byte[n];
        System.arraycopy(buf, pos, b, 0, n);
        pos += n;
        return b;
    }

    public JceStruct read(JceStruct sample, int tag, boolean required) {
        if (!find(tag, required)) return null;
        if (headType != JceOutputStream.STRUCT_BEGIN) throw new JceDecodeException("type " + headType + " is no struct, tag " + tag);
        JceStruct s;
        try {
            s = sample.getClass().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException(e.toString());
        }
        s.readFrom(this);
        skipToStructEnd();
        return s;
    }

    /** Lists and maps (element types taken from the sample), or any other value the sample's type names. */
    public <T> Object read(T sample, int tag, boolean required) {
        if (sample instanceof byte[]) return read((byte[]) sample, tag, required);
        if (sample instanceof JceStruct) return read((JceStruct) sample, tag, required);
        if (sample instanceof String) return readString(tag, required);
        if (sample instanceof Boolean) return find(tag, required) ? Boolean.valueOf(number() != 0) : null;
        if (sample instanceof Byte) return find(tag, required) ? Byte.valueOf((byte) number()) : null;
        if (sample instanceof Short) return find(tag, required) ? Short.valueOf((short) number()) : null;
        if (sample instanceof Integer) return find(tag, required) ? Integer.valueOf((int) number()) : null;
        if (sample instanceof Long) return find(tag, required) ? Long.valueOf(number()) : null;
        if (sample instanceof Collection) {
            if (!find(tag, required)) return null;
            if (headType != JceOutputStream.LIST) throw new JceDecodeException("type " + headType + " is no list, tag " + tag);
            Object elem = ((Collection<?>) sample).iterator().next();
            int n = readSize();
            List<Object> list = new ArrayList<Object>(n);
            for (int i = 0; i < n; i++) list.add(read(elem, 0, true));
            return list;
        }
        if (sample instanceof Map) {
            if (!find(tag, required)) return null;
            if (headType != JceOutputStream.MAP) throw new JceDecodeException("type " + headType + " is no map, tag " + tag);
            Map.Entry<?, ?> entry = ((Map<?, ?>) sample).entrySet().iterator().next();
            int n = readSize();
            Map<Object, Object> map = new HashMap<Object, Object>();
            for (int i = 0; i < n; i++) {
                Object k = read(entry.getKey(), 0, true);
                map.put(k, read(entry.getValue(), 1, true));
            }
            return map;
        }
        throw new JceDecodeException("cannot decode " + (sample == null ? "null" : sample.getClass().getName()));
    }
}
