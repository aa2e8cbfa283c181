package shuoshuo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Stand-in for the QZone publish request (an outside JCE struct, not served by any registry): the
 * common head, the post's text and, in rich_val, the uploaded photo as
 * "uin,album,photo,location,1,width,height". Tags follow the field order.
 */
public final class PublishReq extends JceStruct {
    public stReqComm reqComm = null;
    public int plattype = 0;
    public int source = 0;
    public int ttype = 0;
    public int termtype = 0;
    public String verify = "";
    public int rich_type = 0;
    public String content = "";
    public String rich_val = "";

    public void writeTo(JceOutputStream _os) {
        if (this.reqComm != null) {
            _os.write(this.reqComm, 0);
        }
        _os.write(this.plattype, 1);
        _os.write(this.source, 2);
        _os.write(this.ttype, 3);
        _os.write(this.termtype, 4);
        if (this.verify != null) {
            _os.write(this.verify, 5);
        }
        _os.write(this.rich_type, 6);
        if (this.content != null) {
            _os.write(this.content, 7);
        }
        if (this.rich_val != null) {
            _os.write(this.rich_val, 8);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.reqComm = (stReqComm) _is.read(new stReqComm(), 0, false);
        this.plattype = _is.read(this.plattype, 1, false);
        this.source = _is.read(this.source, 2, false);
        this.ttype = _is.read(this.ttype, 3, false);
        this.termtype = _is.read(this.termtype, 4, false);
        this.verify = _is.readString(5, false);
        this.rich_type = _is.read(this.rich_type, 6, false);
        this.content = _is.readString(7, false);
        this.rich_val = _is.readString(8, false);
    }
}
