package shuoshuo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Stand-in for the QZone publish protocol's common request head (an outside JCE struct, not
 * served by any registry): the session ticket, the app and the posting user. Tags follow the
 * field order.
 */
public final class stReqComm extends JceStruct {
    public byte[] vecSession = null;
    public String sAppId = "";
    public String sUserId = "";
    public long iPostUin = 0;
    public int iVersion = 0;
    public int iPlat = 0;
    public int iSource = 0;
    public int iAuthType = 0;
    public int iLoginID = 0;

    public void writeTo(JceOutputStream _os) {
        if (this.vecSession != null) {
            _os.write(this.vecSession, 0);
        }
        if (this.sAppId != null) {
            _os.write(this.sAppId, 1);
        }
        if (this.sUserId != null) {
            _os.write(this.sUserId, 2);
        }
        _os.write(this.iPostUin, 3);
        _os.write(this.iVersion, 4);
        _os.write(this.iPlat, 5);
        _os.write(this.iSource, 6);
        _os.write(this.iAuthType, 7);
        _os.write(this.iLoginID, 8);
    }

    public void readFrom(JceInputStream _is) {
        this.vecSession = _is.read(new byte[1], 0, false);
        this.sAppId = _is.readString(1, false);
        this.sUserId = _is.readString(2, false);
        this.iPostUin = _is.read(this.iPostUin, 3, false);
        this.iVersion = _is.read(this.iVersion, 4, false);
        this.iPlat = _is.read(this.iPlat, 5, false);
        this.iSource = _is.read(this.iSource, 6, false);
        this.iAuthType = _is.read(this.iAuthType, 7, false);
        this.iLoginID = _is.read(this.iLoginID, 8, false);
    }
}
