package shuoshuo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Stand-in for the QZone publish reply (an outside JCE struct, not served by any registry): a
 * result code (0 = published) and the id of the new post.
 */
public final class PublishRsp extends JceStruct {
    public int ret = 0;
    public String tid = "";

    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret, 0);
        if (this.tid != null) {
            _os.write(this.tid, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.ret = _is.read(this.ret, 0, false);
        this.tid = _is.readString(1, false);
    }
}
