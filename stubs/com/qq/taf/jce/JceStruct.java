// Stand-in for the outside JCE serialization library (com.qq.taf.jce.JceStruct), written from the
// project's callers: the base type of every tagged-binary struct.
package com.qq.taf.jce;

import java.io.Serializable;

public abstract class JceStruct implements Serializable {

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    public void display(StringBuilder sb, int level) {
    }
}
