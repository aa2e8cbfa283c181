/*
 * Holds three compression-control values as a JCE struct and converts them to and from the tagged
 * binary form. writeTo puts compFlag, lenBeforeComp and rspCompFlag under tags 0, 1 and 2, and
 * readFrom takes them back from the same tags.
 */
package QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Compression control carried in the extra attributes under "busiCompCtl": compFlag 1 means the
 * body is zlib-compressed, lenBeforeComp is its length before that, rspCompFlag 1 means the
 * sender accepts compressed replies.
 */
public final class QmfBusiControl extends JceStruct implements Cloneable {

    public int compFlag = 0;
    public long lenBeforeComp = 0;
    public int rspCompFlag = 0;

    public QmfBusiControl() {
    }

    public String className() {
        return "QMF_PROTOCAL.QmfBusiControl";
    }

    public String fullClassName() {
        return "QMF_PROTOCAL.QmfBusiControl";
    }

    /**
     * Object.clone gives a shallow field copy. The catch branch is not expected to run, because
     * the class implements Cloneable.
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
        _os.write(this.compFlag, 0);
        _os.write(this.lenBeforeComp, 1);
        _os.write(this.rspCompFlag, 2);
    }

    public void readFrom(JceInputStream _is) {
        // Only tag 0 is marked required. For tags 1 and 2 the current field value is passed in and
        // comes back unchanged when the tag is absent.
        this.compFlag = _is.read(this.compFlag, 0, true);
        this.lenBeforeComp = _is.read(this.lenBeforeComp, 1, false);
        this.rspCompFlag = _is.read(this.rspCompFlag, 2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.compFlag, "compFlag");
        _ds.display(this.lenBeforeComp, "lenBeforeComp");
        _ds.display(this.rspCompFlag, "rspCompFlag");
    }
}
