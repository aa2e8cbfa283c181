// Stand-in for the outside JCE serialization library (com.qq.taf.jce.JceOutputStream), written from the
// project's callers. Tagged binary encoding, big-endian: a head byte (tag << 4 | type), or 0xF0 | type and a
// tag byte for tags >= 15. Types: 0 int8, 1 int16, 2 int32, 3 int64, 6 string (u8 length), 7 string (int32
// length), 8 map (size, then key at tag 0 and value at tag 1 per entry), 9 list (size, elements at tag 0),
// 10 struct begin, 11 struct end, 12 zero, 13 byte array (head of type int8 at tag 0, size, raw bytes).
// Integers take the smallest width that holds them.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {

    static final int INT8 = 0, INT16 = 1, INT32 = 2, INT64 = 3, STRING1 = 6, STRING4 = 7, MAP = 8, LIST = 9,
            STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO = 12, SIMPLE_LIST = 13;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private String encoding = "UTF-8";

    public JceOutputStream() {
    }

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    void writeHead(int type, int tag) {
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void raw(long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (v >> (8 * i)));
        }
    }

    public void write(boolean v, int tag) {
        write((byte) (v ? 1 : 0), tag);
    }

    public void write(byte v, int tag) {
        if (v == 0) {
            writeHead(ZERO, tag);
        } else {
            writeHead(INT8, tag);
            out.write(v);
        }
    }

    public void write(short v, int tag) {
        if (v >= Byte.MIN_VALUE && v <= Byte.MAX_VALUE) {
            write((byte) v, tag);
        } else {
            writeHead(INT16, tag);
            raw(v, 2);
        }
    }

    public void write(int v, int tag) {
        if (v >= Short.MIN_VALUE && v <= Short.MAX_VALUE) {
            write((short) v, tag);
        } else {
            writeHead(INT32, tag);
            raw(v, 4);
        }
    }

    public void write(long v, int tag) {
        if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) {
            write((int) v, tag);
        } else {
            writeHead(INT64, tag);
            raw(v, 8);
        }
    }

    public void write(String v, int tag) {
        byte[] b;
        try {
            b = v.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        if (b.length <= 255) {
            writeHead(STRING1, tag);
            out.write(b.length);
        } else {
            writeHead(STRING4, tag);
            raw(b.length, 4);
        }
        out.write(b, 0, b.length);
    }

    public void write(byte[] v, int tag) {
        writeHead(SIMPLE_LIST, tag);
        writeHead(INT8, 0);
        write(v.length, 0);
        out.write(v, 0, v.length);
    }

    public void write(JceStruct v, int tag) {
        writeHead(STRUCT_BEGIN, tag);
        v.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    public void write(Collection<?> v, int tag) {
        writeHead(LIST, tag);
        write(v.size(), 0);
        for (Object o : v) {
            writeObject(o, 0);
        }
    }

    public void write(Map<?, ?> v, int tag) {
        writeHead(MAP, tag);
        write(v.size(), 0);
        for (Map.Entry<?, ?> e : v.entrySet()) {
            writeObject(e.getKey(), 0);
            writeObject(e.getValue(), 1);
        }
    }

    /** Writes a value whose type is known only at run time (list elements, map entries, UniAttribute values). */
    public void writeObject(Object o, int tag) {
        if (o instanceof Boolean) write(((Boolean) o).booleanValue(), tag);
        else if (o instanceof Byte) write(((Byte) o).byteValue(), tag);
        else if (o instanceof Short) write(((Short) o).shortValue(), tag);
        else if (o instanceof Integer) write(((Integer) o).intValue(), tag);
        else if (o instanceof Long) write(((Long) o).longValue(), tag);
        else if (o instanceof String) write((String) o, tag);
        else if (o instanceof byte[]) write((byte[]) o, tag);
        else if (o instanceof JceStruct) write((JceStruct) o, tag);
        else if (o instanceof Collection) write((Collection<?>) o, tag);
        else if (o instanceof Map) write((Map<?, ?>) o, tag);
        else throw new IllegalArgumentException("cannot encode " + (o == null ? "null" : o.getClass().getName()));
    }
}
