// Stand-in for the outside JCE serialization library (com.qq.taf.jce.JceDisplayer), written from the
// project's callers: the structs' display() appends one "name: value" line per field, indented by level.
package com.qq.taf.jce;

import java.util.Arrays;

public class JceDisplayer {

    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    public JceDisplayer display(Object v, String name) {
        for (int i = 0; i < level; i++) sb.append('\t');
        sb.append(name).append(": ");
        if (v instanceof JceStruct) {
            sb.append("{\n");
            ((JceStruct) v).display(sb, level + 1);
            for (int i = 0; i < level; i++) sb.append('\t');
            sb.append('}');
        } else {
            sb.append(v instanceof byte[] ? Arrays.toString((byte[]) v) : String.valueOf(v));
        }
        sb.append('\n');
        return this;
    }
}
