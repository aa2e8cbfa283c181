// Stand-in for the outside sign-in SDK's basic user info (oicq.wlogin_sdk.sharemem.WloginSimpleInfo), written
// from the project's callers; filled by the sign-in stand-in WtHelper.
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {
    public long _uin;
    public byte[] _face;
    public byte[] _age;
    public byte[] _gander;
    public byte[] _nick;

    public WloginSimpleInfo() {
    }
}
