package standin;

import QMF_PROTOCAL.QmfBusiControl;
import QMF_PROTOCAL.mobile_get_config_rsp;

import client_photo.NS_UPP_Qzone_WNS_CMD;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.tencent.wns.Compression.CompressionFactory;
import com.tencent.wns.RequestManager.B2Cryptor;
import com.tencent.wns.RequestManager.ByteConvert;
import com.tencent.wns.RequestManager.Cryptor;
import com.tencent.wns.RequestManager.EmptyCryptor;
import com.tencent.wns.RequestManager.NoneCryptor;
import com.tencent.wns.RequestManager.STCryptor;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.WnsConst;
import com.tencent.wns.jce.PUSHAPI.Push;
import com.tencent.wns.jce.PUSHAPI.PushRsp;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_LOG.LogInfo;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogControlRsp;
import com.tencent.wns.jce.QMF_LOG.WnsCmdReportLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oicq.wlogin_sdk.request.WtHelper;
import shuoshuo.PublishReq;
import shuoshuo.PublishRsp;

/**
 * Stand-in for the WNS access server, which cannot be had here. One TCP server on 127.0.0.1 at an
 * ephemeral port (start(); the client is pointed at it with WnsEngine.setDebugIP(127.0.0.1, port)),
 * speaking the client's frames with the project's own cipher, frame-field and JCE struct classes:
 * handshake, wns.login (the session key is read from the ST ticket cookie as the sign-in stand-in
 * WtHelper derives it; a B2 ticket and its key are handed out, or an empty body while
 * emptyLoginReply is set), push register, getconfig,
 * heartbeat (with the config reply), logoff, push acknowledgements and business transfers, among
 * them the QZone publish command. push(uin, data) sends "wns.push" to a connected, signed-in user,
 * push(uin, cmd, body) a push of any command and body. It keeps in memory the signed-in users (uin,
 * UID, B2 ticket and key, whether they registered for push and are logged off), the published
 * posts, the push acknowledgements, the log-control answers ("wns.logcontrol") and the configuration
 * it serves (field config, main key to an encoded UniAttribute; by default "WNSSettting" with
 * AccPort = its own port). It also takes the log reports a "wns.logupload" push asks for: an HTTP
 * receiver on 127.0.0.1 at reportPort (below 32768, as the push's report_port is a signed 16-bit
 * field) decodes each posted "wns.reportlog" frame and keeps the log text in reportedLogs.
 */
public class WnsStandInServer {
    /** Code of a reply to a business command this server does not know. */
    public static final int UNKNOWN_COMMAND = 1000;

    /** A signed-in user. */
    public static class User {
        public final long uin;
        public final byte[] uid;
        volatile byte[] b2;
        volatile byte[] b2Key;
        public volatile boolean pushRegistered;
        public volatile boolean loggedOff;
        volatile Connection connection;

        User(long uin) {
            this.uin = uin;
            this.uid = ("uid" + uin).getBytes();
        }
    }

    /** A QZone post: the user, its text and the uploaded photo it names ("uin,album,photo,..."). */
    public static class Post {
        public final long uin;
        public final String text;
        public final String photo;

        Post(long uin, String text, String photo) {
            this.uin = uin;
            this.text = text;
            this.photo = photo;
        }
    }

    private static WnsStandInServer instance;
    private static final SecureRandom RANDOM = new SecureRandom();

    public final int port;
    public final int reportPort;
    public final List<String> reportedLogs = Collections.synchronizedList(new ArrayList<String>());
    public final Map<Long, User> users = new ConcurrentHashMap<Long, User>();
    public final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
    public final List<PushRsp> pushAcks = Collections.synchronizedList(new ArrayList<PushRsp>());
    public final List<WnsCmdLogControlRsp> logControlAcks = Collections.synchronizedList(new ArrayList<WnsCmdLogControlRsp>());
    public final Map<String, byte[]> config = new ConcurrentHashMap<String, byte[]>();
    /** When not 0, a QZone publish is refused with this code and not kept. */
    public volatile int publishCode;
    /** When set, wns.login is answered with an empty body. */
    public volatile boolean emptyLoginReply;
    private final Map<String, User> byB2 = new ConcurrentHashMap<String, User>();
    private final ServerSocket serverSocket;
    private long pushTime = 0;

    /** Starts the server once per process. */
    public static synchronized WnsStandInServer start() throws IOException {
        if (instance == null) {
            instance = new WnsStandInServer();
        }
        return instance;
    }

    private WnsStandInServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        port = serverSocket.getLocalPort();
        UniAttribute settings = new UniAttribute();
        settings.put("AccPort", String.valueOf(port));
        config.put("WNSSettting", settings.encode());
        Thread acceptor = new Thread("wns-standin") {
            public void run() {
                while (true) {
                    try {
                        final Connection c = new Connection(serverSocket.accept());
                        Thread t = new Thread(c, "wns-standin-conn");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        HttpServer reports = null;
        while (reports == null) {
            try {
                reports = HttpServer.create(new InetSocketAddress("127.0.0.1", 20000 + RANDOM.nextInt(12000)), 0);
            } catch (BindException e) {
                // taken: another port
            }
        }
        reports.createContext("/", ex -> {
            int status = 200;
            try {
                // a report comes over HTTP, so no frame is sent back
                new Connection(null).handle(ex.getRequestBody().readAllBytes());
            } catch (RuntimeException e) {
                status = 400;
            }
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        reports.start();
        reportPort = reports.getAddress().getPort();
    }

    /** Sends a push with one message to the user's connection; false when the user is not connected and signed in. */
    public boolean push(long uin, byte[] data) {
        long time;
        synchronized (this) {
            pushTime = Math.max(pushTime + 1, System.currentTimeMillis() / 1000);
            time = pushTime;
        }
        ArrayList<STMsg> msgs = new ArrayList<STMsg>();
        msgs.add(new STMsg(time, data, (byte) 0, 0));
        Push push = new Push(time, ("mark" + time).getBytes(), msgs);
        return push(uin, "wns.push", WupTool.encodeWup(push));
    }

    /** Sends a push of the command with the body to the user's connection; false when the user is not connected and signed in. */
    public boolean push(long uin, String cmd, byte[] body) {
        User user = users.get(uin);
        if (user == null || user.loggedOff || user.connection == null || user.b2Key == null) {
            return false;
        }
        QmfDownstream down = new QmfDownstream(0, uin, 0, cmd, body, new UniAttribute().encode());
        return user.connection.send(new B2Cryptor(user.b2Key), 65537, down);
    }

    private static String hex(byte[] b) {
        return b == null ? "" : new BigInteger(1, b).toString(16) + ":" + b.length;
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private mobile_get_config_rsp configReply() {
        return new mobile_get_config_rsp("c" + config.hashCode(), new HashMap<String, byte[]>(config));
    }

    private class Connection implements Runnable {
        private final Socket socket;

        Connection(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] frame = new byte[8];
                    in.readFully(frame);
                    int length = ByteConvert.bytesToInt(frame, 4);
                    if (!Arrays.equals(Arrays.copyOf(frame, 4), WnsConst.WNS) || length < 32) {
                        break;
                    }
                    frame = Arrays.copyOf(frame, length);
                    in.readFully(frame, 8, length - 8);
                    try {
                        handle(frame);
                    } catch (RuntimeException e) {
                        System.err.println("wns stand-in: frame dropped, " + e);
                    }
                }
            } catch (IOException e) {
                // peer closed
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    // closed already
                }
            }
        }

        synchronized boolean send(Cryptor cryptor, int appId, QmfDownstream down) {
            try {
                byte[] body = cryptor.encrypt(WupTool.encodeWup(down));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(WnsConst.WNS);
                out.write(ByteConvert.intToBytes(32 + body.length));
                out.write(2);
                out.write(cryptor.getEncType());
                out.write(ByteConvert.intToBytes(0));
                out.write(ByteConvert.intToBytes(appId));
                out.write(ByteConvert.longToBytes(down.Uin));
                out.write(ByteConvert.shortToBytes((short) 0));
                out.write(ByteConvert.intToBytes(0));
                out.write(body);
                OutputStream os = socket.getOutputStream();
                os.write(out.toByteArray());
                os.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /** Reads one frame (layout as Request.pack writes it) and answers it. */
        private void handle(byte[] frame) {
            int enc = frame[9];
            int appId = ByteConvert.bytesToInt(frame, 14);
            long uin = ByteConvert.bytesToLong(Arrays.copyOfRange(frame, 18, 26));
            int cookieLength = ByteConvert.bytesToUshort(Arrays.copyOfRange(frame, 26, 28));
            byte[] cookie = Arrays.copyOfRange(frame, 28, 28 + cookieLength);
            int bodyStart = 28 + cookieLength + (frame[8] == WnsConst.HEADER_VERSION3 ? 8 : 4);

            Cryptor cryptor;
            User user = null;
            if (enc == WnsConst.ENC.ST) {
                // the ST ticket starts with the uin it was issued to
                if (cookie.length < 8 || ByteConvert.bytesToLong(cookie) != uin) {
                    throw new IllegalStateException("ST ticket of another user");
                }
                cryptor = new STCryptor(WtHelper.keyOfTicket(cookie));
            } else if (enc == WnsConst.ENC.B2) {
                user = byB2.get(hex(cookie));
                if (user == null || user.uin != uin) {
                    throw new IllegalStateException("unknown B2 ticket");
                }
                cryptor = new B2Cryptor(user.b2Key);
                user.connection = this;
            } else if (enc == WnsConst.ENC.EMPTY) {
                cryptor = new EmptyCryptor();
            } else {
                cryptor = new NoneCryptor();
            }
            QmfUpstream up = WupTool.decodeWup(QmfUpstream.class,
                    cryptor.decrypt(Arrays.copyOfRange(frame, bodyStart, frame.length)));
            String cmd = up.ServiceCmd;
            UniAttribute upExtra = new UniAttribute();
            upExtra.decode(up.Extra);
            QmfBusiControl control = (QmfBusiControl) upExtra.get("busiCompCtl");
            if (control != null && control.compFlag == 1) {
                up.BusiBuff = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP).decompress(up.BusiBuff);
            }
            byte[] reply = new byte[0];
            UniAttribute extra = new UniAttribute();
            int code = 0;

            if ("wns.handshake".equals(cmd)) {
                reply = WupTool.encodeWup(new WnsCmdHandShakeRsp(0, new ArrayList<WnsIpInfo>(), (byte) 0, ""));
            } else if ("wns.login".equals(cmd) && !emptyLoginReply) {
                WupTool.decodeWup(WnsCmdLoginReq.class, up.BusiBuff);
                User u = users.get(uin);
                if (u == null) {
                    u = new User(uin);
                    users.put(uin, u);
                }
                if (u.b2 != null) {
                    byB2.remove(hex(u.b2));
                }
                u.b2 = random(64);
                u.b2Key = random(16);
                u.loggedOff = false;
                u.connection = this;
                byB2.put(hex(u.b2), u);
                reply = WupTool.encodeWup(new WnsCmdLoginRsp(u.b2Key, u.b2, u.uid, new String(u.uid)));
            } else if ("wns.push.register".equals(cmd)) {
                User u = users.get(uin);
                if (u == null) {
                    u = new User(uin);
                    users.put(uin, u);
                }
                u.pushRegistered = true;
                u.loggedOff = false;
                reply = WupTool.encodeWup(new WnsCmdPushRegisterRsp(u.uid, new String(u.uid)));
            } else if ("wns.getconfig".equals(cmd)) {
                reply = WupTool.encodeWup(configReply());
            } else if ("wns.heartbeat".equals(cmd)) {
                extra.put("conf_info_rsp", new mobile_get_config_rsp("", new HashMap<String, byte[]>()));
            } else if ("wns.logoff".equals(cmd)) {
                if (user != null) {
                    user.loggedOff = true;
                    user.connection = null;
                }
            } else if ("wns.pushrsp".equals(cmd)) {
                pushAcks.add(WupTool.decodeWup(PushRsp.class, up.BusiBuff));
                return;
            } else if ("wns.logupload".equals(cmd)) {
                return; // the client's answer to the push
            } else if ("wns.reportlog".equals(cmd)) {
                for (LogInfo info : WupTool.decodeWup(WnsCmdReportLog.class, up.BusiBuff).loglist) {
                    reportedLogs.add(info.log_detail);
                }
                return;
            } else if ("wns.logcontrol".equals(cmd)) {
                logControlAcks.add(WupTool.decodeWup(WnsCmdLogControlRsp.class, up.BusiBuff));
                return;
            } else if ((NS_UPP_Qzone_WNS_CMD.ServiceCmdPrefix + NS_UPP_Qzone_WNS_CMD.shareToQzoneByUserCMD).equals(cmd)) {
                if (publishCode != 0) {
                    code = publishCode;
                } else {
                    UniPacket in = new UniPacket();
                    in.decode(up.BusiBuff);
                    PublishReq req = (PublishReq) in.get(NS_UPP_Qzone_WNS_CMD.stShareToQzoneByUserReqKey);
                    int id;
                    synchronized (posts) {
                        posts.add(new Post(uin, req.content, req.rich_val));
                        id = posts.size();
                    }
                    PublishRsp rsp = new PublishRsp();
                    rsp.tid = "post-" + id;
                    UniPacket out = new UniPacket();
                    out.setServantName(in.getServantName());
                    out.setFuncName(in.getFuncName());
                    out.put(NS_UPP_Qzone_WNS_CMD.stShareToQzoneByUserRspKey, rsp);
                    reply = out.encode();
                }
            } else if (enc == WnsConst.ENC.B2 && !cmd.startsWith("wns.")) {
                code = UNKNOWN_COMMAND;
            }
            send(cryptor, appId, new QmfDownstream(up.Seq, uin, code, cmd, reply, extra.encode()));
        }
    }
}
