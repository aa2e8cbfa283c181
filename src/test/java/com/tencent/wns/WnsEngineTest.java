package com.tencent.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.tencent.wns.RequestManager.ByteConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WnsEngineTest {

    @Test
    public void startGivesOnInitOnceBoundAndPasswordLoginOpensTheSession() throws Exception {
        final List<Integer> inits = new ArrayList<Integer>();
        Application app = RuntimeEnvironment.getApplication();
        // the host's part: the service the app binds to
        WnsService service = Robolectric.buildService(WnsService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WnsService.class),
                service.onBind(null));

        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(20000);
        WnsEngine engine = WnsEngine.getInstance();
        engine.setListener(new Listener() {
            @Override
            public void onInit(int code) {
                inits.add(code);
            }
        });
        engine.setDebugIP(new byte[] {127, 0, 0, 1}, server.getLocalPort());
        engine.start(app, 65537, 1, "V1_AND_PM_1.0_3619_YYB_D", "AND_PM_1.0", "3619");
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0), inits);

        assertTrue(engine.login("10001", "secret", 2));
        Socket client = server.accept();
        DataInputStream in = new DataInputStream(client.getInputStream());
        byte[] frame = new byte[8];
        in.readFully(frame);
        frame = Arrays.copyOf(frame, ByteConvert.bytesToInt(frame, 4));
        in.readFully(frame, 8, frame.length - 8);
        assertEquals(10001L, ByteConvert.bytesToLong(Arrays.copyOfRange(frame, 18, 26)));
        assertEquals(1, engine.getLoginState()); // logging in, the session being opened
        client.close();
        server.close();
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
