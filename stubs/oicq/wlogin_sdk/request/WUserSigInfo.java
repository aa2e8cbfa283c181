// Stand-in for the outside sign-in SDK's ticket holder (oicq.wlogin_sdk.request.WUserSigInfo), written from
// the project's callers; filled by the sign-in stand-in WtHelper.
package oicq.wlogin_sdk.request;

import java.io.Serializable;

public class WUserSigInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public byte[] _A2;
    public byte[] _userSt_Key;
    public byte[] _userStSig;
    public byte[] _userPasswdSig;
    public byte[] _sKey;
    public byte[] _vkey;
    public byte[] _openid;
    public byte[] _openkey;

    public WUserSigInfo() {
    }
}
