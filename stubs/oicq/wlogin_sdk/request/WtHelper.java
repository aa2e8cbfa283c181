// Stand-in for the outside sign-in SDK's login helper (the type of com.tencent.wns.oicq.Oicq.Helper); the
// sign-in service itself is not rebuilt. Written from the project's callers, it does just what they need:
// - a numeric account with a non-empty password signs in; the first successful password (kept as its MD5 hex
//   in the app's SharedPreferences "wlogin_standin") holds the account, and a wrong password for a held
//   account is refused with code 1. A1 (password signature) logins compare with the stored A1, A2 logins
//   need a stored A2. Sign-in by picture, QR code or registration is refused.
// - with sync 0 a call returns -1001 and the result comes later, on a worker thread, through the Listener
//   (the project's Oicq routes it to Login/StatePass); with sync 1 it fills the out argument and returns it.
// - tickets are kept per account and app id in the project's oicq.TicketBook (saved to files/ticket.book), so
//   auto login works after a restart.
// Ticket and key derivation (a server stand-in repeats it through keyOfTicket):
//   ticket = uin (8 bytes, big-endian) + kind (1 byte: 'A' A2, 'S' ST, 'V' vkey, '1' A1, 'O' open id)
//            + 8 random bytes;
//   session key = MD5(TICKET_SECRET bytes in UTF-8 + ticket)  (16 bytes).
//   _userSt_Key = keyOfTicket(_userStSig); _openkey = keyOfTicket(_openid).
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.wns.oicq.TicketBook;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class WtHelper {

    public static final String TICKET_SECRET = "wns-standin-ticket-secret";

    public interface Listener {
        void OnLogin(String account, long appId, long dstAppId, int sigMap, long subAppId, WUserSigInfo sig, int ret);

        void OnRefreshPicture(String account, byte[] picture, int ret);

        void OnVerifyCode(String account, int ret);

        void OnCloseCode(String account, int ret);
    }

    private static final int SENT = -1001, OK = 0, REFUSED = 1;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "wtlogin-standin");
            t.setDaemon(true);
            return t;
        }
    });

    private final SharedPreferences prefs;
    private final Listener listener;
    private volatile String lastError = "";

    public WtHelper(Context context, Listener listener) {
        this.prefs = context.getSharedPreferences("wlogin_standin", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public static byte[] keyOfTicket(byte[] ticket) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(TICKET_SECRET.getBytes("UTF-8"));
            return md.digest(ticket);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] ticket(long uin, char kind) {
        byte[] t = new byte[17];
        for (int i = 0; i < 8; i++) {
            t[i] = (byte) (uin >> (56 - 8 * i));
        }
        t[8] = (byte) kind;
        byte[] r = new byte[8];
        RANDOM.nextBytes(r);
        System.arraycopy(r, 0, t, 9, 8);
        return t;
    }

    private static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long uinOf(String account) {
        try {
            return account == null ? -1 : Long.parseLong(account);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static WUserSigInfo stored(String account, long appId) {
        return TicketBook.DATA.get(TicketBook.getToken(account, appId));
    }

    /** Fills out with fresh session tickets; A1 and A2 are kept from the stored ones when there are any. */
    private void issue(String account, long appId, WUserSigInfo out) {
        long uin = uinOf(account);
        WUserSigInfo old = stored(account, appId);
        out._userPasswdSig = old != null && old._userPasswdSig != null ? old._userPasswdSig : ticket(uin, '1');
        out._A2 = old != null && old._A2 != null ? old._A2 : ticket(uin, 'A');
        out._userStSig = ticket(uin, 'S');
        out._userSt_Key = keyOfTicket(out._userStSig);
        out._vkey = ticket(uin, 'V');
        out._sKey = ("@" + String.format("%09d", RANDOM.nextInt(1000000000))).getBytes();
        out._openid = ticket(uin, 'O');
        out._openkey = keyOfTicket(out._openid);
        prefs.edit().putString("last", account).commit();
    }

    private int finish(final String account, final long appId, final long dstAppId, final int sigMap, final long subAppId,
            final WUserSigInfo out, final int ret, int sync) {
        lastError = ret == OK ? "" : "sign-in refused for " + account;
        if (sync != 0) {
            return ret;
        }
        WORKER.execute(new Runnable() {
            public void run() {
                listener.OnLogin(account, appId, dstAppId, sigMap, subAppId, out, ret);
            }
        });
        return SENT;
    }

    public int GetStWithPasswd(String account, long appId, int sigMap, long subAppId, Object unused1, boolean isMd5,
            String password, WUserSigInfo out, Object unused2, int sync) {
        int ret = REFUSED;
        if (uinOf(account) >= 0) {
            if (password == null) {
                WUserSigInfo old = stored(account, appId);
                byte[] a1 = old == null ? null : old._userPasswdSig;
                if (a1 != null && out._userPasswdSig != null && MessageDigest.isEqual(a1, out._userPasswdSig)) {
                    ret = OK;
                }
            } else if (password.length() > 0) {
                String hash = isMd5 ? password.toLowerCase() : md5Hex(password);
                String held = prefs.getString(account, null);
                if (held == null || held.equals(hash)) {
                    prefs.edit().putString(account, hash).commit();
                    ret = OK;
                }
            }
        }
        if (ret == OK) {
            issue(account, appId, out);
        }
        return finish(account, appId, appId, sigMap, subAppId, out, ret, sync);
    }

    public int GetStWithoutPasswd(String account, long srcAppId, long dstAppId, long unused1, int sigMap, long subAppId,
            Object unused2, WUserSigInfo out, Object unused3, byte[][] st, int sync) {
        int ret = REFUSED;
        if (!IsNeedLoginWithPasswd(account, srcAppId)) {
            issue(account, srcAppId, out);
            ret = OK;
        }
        return finish(account, srcAppId, dstAppId, sigMap, subAppId, out, ret, sync);
    }

    public boolean IsNeedLoginWithPasswd(String account, long appId) {
        WUserSigInfo sig = stored(account, appId);
        return sig == null || sig._A2 == null;
    }

    public byte[] GetA1ByAccount(String account, long appId) {
        WUserSigInfo sig = stored(account, appId);
        return sig == null ? null : sig._userPasswdSig;
    }

    public boolean IsLocalTkValid(String account, long appId) {
        WUserSigInfo sig = stored(account, appId);
        return sig != null && sig._userSt_Key != null;
    }

    public WUserSigInfo GetLocalSig(String account, long appId) {
        return account == null ? null : stored(account, appId);
    }

    public WloginLastLoginInfo GetLastLoginInfo() {
        String account = prefs.getString("last", null);
        return account == null ? null : new WloginLastLoginInfo(account);
    }

    public Boolean GetBasicUserInfo(String account, WloginSimpleInfo info) {
        long uin = uinOf(account);
        if (uin < 0) {
            return Boolean.FALSE;
        }
        info._uin = uin;
        info._face = new byte[2];
        info._age = new byte[1];
        info._gander = new byte[1];
        info._nick = account.getBytes();
        return Boolean.TRUE;
    }

    public Boolean ClearUserLoginData(String account) {
        String prefix = TicketBook.getToken(account, 0);
        prefix = prefix.substring(0, prefix.length() - 1);
        for (String token : TicketBook.DATA.keySet()) {
            if (token.startsWith(prefix)) {
                TicketBook.DATA.remove(token);
            }
        }
        TicketBook.save();
        prefs.edit().remove(account).commit();
        return Boolean.TRUE;
    }

    public String GetLastErrorMsg() {
        return lastError;
    }

    public int CheckPictureAndGetSt(String account, byte[] code, WUserSigInfo out, int sync) {
        return finish(account, 0, 0, 0, 0, out, REFUSED, sync);
    }

    public int RefreshPictureData(final String account, int sync) {
        WORKER.execute(new Runnable() {
            public void run() {
                listener.OnRefreshPicture(account, null, REFUSED);
            }
        });
        return SENT;
    }

    public byte[] GetPictureData(String account) {
        return null;
    }

    public int VerifyCode(final String account, long appId, boolean close, byte[] code, int version) {
        WORKER.execute(new Runnable() {
            public void run() {
                listener.OnVerifyCode(account, REFUSED);
            }
        });
        return SENT;
    }

    public int CloseCode(final String account, long appId, byte[] code, int version) {
        WORKER.execute(new Runnable() {
            public void run() {
                listener.OnCloseCode(account, REFUSED);
            }
        });
        return SENT;
    }

    public int RegQueryAccount(int type, byte[] account, long appId) {
        return REFUSED;
    }

    public int RegSubmitMobile(byte[] mobile, byte[] manufacturer, byte[] version, int code, int lcid, int flag, long appId) {
        return REFUSED;
    }

    public int RegSubmitMsgChk(String pin) {
        return REFUSED;
    }

    public int RegRequestServerResendMsg() {
        return REFUSED;
    }

    public int RegQueryClientSendedMsgStatus() {
        return REFUSED;
    }

    public int RegGetAccount(String msg, String cgiMsg, String password, int type) {
        return REFUSED;
    }
}
