// Stand-in for the outside WUP library (com.qq.jce.wup.UniAttribute), written from the project's callers:
// a map of named values encoded with the JCE stand-in. Each value travels with its class name (a map at tag 0:
// name -> {class name -> value encoded at tag 0}), so get() rebuilds it without being told the type. Values:
// String, boxed integers, boolean, byte[] and JceStruct classes with a public no-arg constructor.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UniAttribute {

    /** name -> (class name -> encoded value) */
    private HashMap<String, HashMap<String, byte[]>> data = new HashMap<String, HashMap<String, byte[]>>();
    private final HashMap<String, Object> cache = new HashMap<String, Object>();

    public <T> void put(String name, T value) {
        if (name == null || value == null) throw new IllegalArgumentException("null name or value");
        JceOutputStream os = new JceOutputStream();
        os.writeObject(value, 0);
        HashMap<String, byte[]> typed = new HashMap<String, byte[]>();
        typed.put(value.getClass().getName(), os.toByteArray());
        data.put(name, typed);
        cache.put(name, value);
    }

    public Object get(String name) {
        if (cache.containsKey(name)) return cache.get(name);
        HashMap<String, byte[]> typed = data.get(name);
        if (typed == null || typed.isEmpty()) return null;
        Map.Entry<String, byte[]> e = typed.entrySet().iterator().next();
        Object value;
        try {
            value = new JceInputStream(e.getValue()).read(sample(e.getKey()), 0, true);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            throw new IllegalStateException("cannot rebuild " + e.getKey(), ex);
        }
        cache.put(name, value);
        return value;
    }

    private Object sample(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if (className.equals(String.class.getName())) return "";
        if (className.equals(byte[].class.getName())) return new byte[1];
        if (className.equals(Boolean.class.getName())) return Boolean.FALSE;
        if (className.equals(Byte.class.getName())) return Byte.valueOf((byte) 0);
        if (className.equals(Short.class.getName())) return Short.valueOf((short) 0);
        if (className.equals(Integer.class.getName())) return Integer.valueOf(0);
        if (className.equals(Long.class.getName())) return Long.valueOf(0);
        Class<?> c = Class.forName(className, true, UniAttribute.class.getClassLoader());
        return (JceStruct) c.newInstance();
    }

    public Set<String> getKeySet() {
        return data.keySet();
    }

    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        os.write(data, 0);
        return os.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public void decode(byte[] buffer) {
        cache.clear();
        data = new HashMap<String, HashMap<String, byte[]>>();
        if (buffer == null || buffer.length == 0) return;
        HashMap<String, byte[]> inner = new HashMap<String, byte[]>();
        inner.put("", new byte[1]);
        HashMap<String, HashMap<String, byte[]>> outer = new HashMap<String, HashMap<String, byte[]>>();
        outer.put("", inner);
        Map<String, HashMap<String, byte[]>> m = (Map<String, HashMap<String, byte[]>>) new JceInputStream(buffer).read(outer, 0, true);
        data.putAll(m);
    }
}
