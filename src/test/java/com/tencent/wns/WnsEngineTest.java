package com.tencent.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.tencent.wns.Configuration.DataModule;
import com.tencent.wns.Configuration.IpInfo;
import com.tencent.wns.Configuration.IpInfoManager;
import com.tencent.wns.RequestManager.ByteConvert;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogControlReq;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdServerListRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.WnsStandInServer;

@RunWith(RobolectricTestRunner.class)
public class WnsEngineTest {

    /** The engine is one per process: each test signs out and stops it. */
    @After
    public void stop() {
        WnsEngine.getInstance().logout(true);
        WnsEngine.getInstance().stop(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startGivesOnInitOnceBoundAndPasswordLoginOpensTheSession() throws Exception {
        final List<Integer> inits = new ArrayList<Integer>();
        // Port 0 takes any free port, and a backlog of 1 is enough for the single connection the
        // engine opens.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // accept() gives up after 20 s rather than leaving the test hanging.
        server.setSoTimeout(20000);
        WnsEngine engine = start(server.getLocalPort(), new Listener() {
            @Override
            public void onInit(int code) {
                inits.add(code);
            }
        });
        // Exactly one onInit, with code 0, has arrived by the time start() returns.
        assertEquals(Arrays.asList(0), inits);

        assertTrue(engine.login("10001", "secret", 2));
        Socket client = server.accept();
        DataInputStream in = new DataInputStream(client.getInputStream());
        // The 8-byte head is read first because the total frame length sits at bytes 4 to 7; the
        // array is then grown to that length and the rest of the frame is read into it.
        byte[] frame = new byte[8];
        in.readFully(frame);
        frame = Arrays.copyOf(frame, ByteConvert.bytesToInt(frame, 4));
        in.readFully(frame, 8, frame.length - 8);
        // Bytes 18 to 25 of the login frame hold the account number as a long.
        assertEquals(10001L, ByteConvert.bytesToLong(Arrays.copyOfRange(frame, 18, 26)));
        assertEquals(1, engine.getLoginState()); // logging in, the session being opened
        client.close();
        server.close();
    }

    @Test
    public void anEmptyLoginReplyEndsTheLoginWithAFailure() throws Exception {
        WnsStandInServer server = WnsStandInServer.start();
        server.emptyLoginReply = true;
        try {
            // An empty login reply ends the login with code 539.
            assertEquals(Integer.valueOf(539), loginResult(server, "10005"));
        } finally {
            server.emptyLoginReply = false;
        }
    }

    @Test
    public void pushedLogControlIsAnsweredToTheServer() throws Exception {
        WnsStandInServer server = signIn("10002");
        assertTrue(server.push(10002L, "wns.logcontrol",
                WupTool.encodeWup(new WnsCmdLogControlReq(1, (byte) 1, (short) 1, 0))));
        // Polls up to 100 times at 100 ms intervals, about 10 s in all, for the acknowledgement.
        for (int i = 0; i < 100 && server.logControlAcks.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(0, server.logControlAcks.get(0).status);
    }

    @Test
    public void pushedServerListUpdatesTheOptimumIps() throws Exception {
        WnsStandInServer server = signIn("10003");
        // a list that can't be decoded drops the connection, and holds off no list sent once it is back
        assertTrue(server.push(10003L, "wns.serverlist",
                WupTool.encodeWup(new WnsCmdLogControlReq(1, (byte) 1, (short) 1, 0))));
        ArrayList<WnsIpInfo> ips = new ArrayList<WnsIpInfo>();
        ips.add(new WnsIpInfo(0x0A010203, (short) 8080, (byte) 1, ""));
        List<IpInfo> optimum = new ArrayList<IpInfo>();
        // The list is pushed again every 500 ms, up to 60 times (30 s), until the engine is
        // reconnected and has stored it among the optimum IPs.
        for (int i = 0; i < 60 && optimum.isEmpty(); i++) {
            Thread.sleep(500);
            server.push(10003L, "wns.serverlist", WupTool.encodeWup(new WnsCmdServerListRsp(ips, null)));
            DataModule.Instance().getIPListByType(optimum, IpInfoManager.OPTIMUM_IP);
        }
        assertEquals("10.1.2.3", optimum.get(0).getStringIp());
    }

    @Test
    public void pushedLogUploadSendsTheClientsLogToTheNamedReceiver() throws Exception {
        WnsStandInServer server = signIn("10004");
        // the client's log reaches its file in batches
        File log = new File(WNSLog.getFileLogService().fileToday());
        for (int i = 0; i < 300 && log.length() == 0; i++) {
            Thread.sleep(100);
        }
        WnsCmdLogUploadReq req = new WnsCmdLogUploadReq();
        // Start and end are both set to now, in seconds.
        req.starttime = req.endtime = (int) (System.currentTimeMillis() / 1000);
        req.report_ip = 0x7F000001;
        req.report_port = (short) server.reportPort;
        assertTrue(server.push(10004L, "wns.logupload", WupTool.encodeWup(req)));
        for (int i = 0; i < 100 && server.reportedLogs.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The uploaded log contains the line that GlobalManager logs with this test's appid,
        // 65537.
        assertTrue(server.reportedLogs.get(0).contains("[com.tencent.wns.Configuration.GlobalManager] appid = 65537"));

        // from yesterday, which has no log, to today: today's log is still sent
        int reported = server.reportedLogs.size();
        // Moving the start 24 * 3600 seconds back makes the range begin on the previous day.
        req.starttime = req.endtime - 24 * 3600;
        assertTrue(server.push(10004L, "wns.logupload", WupTool.encodeWup(req)));
        for (int i = 0; i < 100 && server.reportedLogs.size() == reported; i++) {
            Thread.sleep(100);
        }
        assertTrue(server.reportedLogs.get(reported).contains("[com.tencent.wns.Configuration.GlobalManager] appid = 65537"));
    }

    /** Binds WnsService as the host does, points the engine at the port and starts it. */
    private static WnsEngine start(int port, WnsListener listener) {
        Application app = RuntimeEnvironment.getApplication();
        // the host's part: the service the app binds to
        WnsService service = Robolectric.buildService(WnsService.class).create().get();
        // Robolectric hands this binder to any bindService call for WnsService, in place of a
        // running host.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WnsService.class),
                service.onBind(null));
        WnsEngine engine = WnsEngine.getInstance();
        engine.setListener(listener);
        engine.setDebugIP(new byte[] {127, 0, 0, 1}, port);
        engine.start(app, 65537, 1, "V1_AND_PM_1.0_3619_YYB_D", "AND_PM_1.0", "3619");
        // Robolectric only records started services, so the service's start is delivered by hand
        // with the intent the engine sent.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Idling runs the bind callbacks posted to the main looper, which is why onInit has
        // arrived before start() returns.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    /** Signs a new account in at the WNS stand-in server, so that wns.login is sent afresh on this connection. */
    private static WnsStandInServer signIn(String account) throws Exception {
        WnsStandInServer server = WnsStandInServer.start();
        // Login result 0 means the sign-in succeeded.
        assertEquals(Integer.valueOf(0), loginResult(server, account));
        return server;
    }

    /** Starts the engine against the stand-in server, logs the account in and waits up to 30 s for the result. */
    private static Integer loginResult(WnsStandInServer server, String account) throws Exception {
        final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
        WnsEngine engine = start(server.port, new Listener() {
            @Override
            public void onLoginResult(int code) {
                results.add(code);
            }
        });
        assertTrue(engine.login(account, "secret", 2));
        // Gives null if no result arrived within 30 s, and the caller's assertEquals then fails.
        return results.poll(30, TimeUnit.SECONDS);
    }

    /** A listener that ignores every callback. */
    static class Listener implements WnsListener {
        public void onInit(int code) {}
        public void onLoginResult(int code) {}
        public void onVerifyCode(byte[] data) {}
        public void onVerify2DCode(String account, byte[] appName, byte[] image, int code) {}
        public void onClose2DCode(String account, byte[] appName, byte[] image, int code) {}
        public void onConnectionState(int state) {}
        public void onLogoffResult(int code) {}
        public void onError(int code) {}
        public void onConfigUpdate(Map<String, byte[]> config) {}
        public void onStopWns() {}
    }
}
