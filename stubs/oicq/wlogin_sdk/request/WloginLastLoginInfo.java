// Stand-in for the outside sign-in SDK's last-login record (oicq.wlogin_sdk.request.WloginLastLoginInfo),
// written from the project's callers.
package oicq.wlogin_sdk.request;

public class WloginLastLoginInfo {
    public String mAccount;

    public WloginLastLoginInfo(String account) {
        mAccount = account;
    }
}
