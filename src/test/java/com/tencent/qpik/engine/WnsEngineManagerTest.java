/*
 * Logs in to the WNS server as QQ user 10001 through WnsEngineManager, then checks that a push
 * sent to that user reaches the registered listener. The test stands in for the host: it builds
 * WnsService, maps the app's bind to it and delivers the start command the app asked for. These
 * steps must come before login. Login results and pushes come back on other threads, so they pass
 * through blocking queues that the test polls with a 30-second limit.
 */
package com.tencent.qpik.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.tencent.wns.OnPushReceiveListener;
import com.tencent.wns.WnsEngine;
import com.tencent.wns.WnsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.WnsStandInServer;

/** Push through WnsEngineManager to the signed-in QQ user, against the WNS stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WnsEngineManagerTest {

    @Test
    public void pushArrivesForTheSignedInUser() throws Exception {
        WnsStandInServer server = WnsStandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the host's part: the service the app binds to, and the start command it delivers
        WnsService service = Robolectric.buildService(WnsService.class).create().get();
        // Robolectric runs no real service binding; binding to this component now yields the
        // service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WnsService.class),
                service.onBind(null));
        // Points the engine at the loopback address and the server's port.
        WnsEngine.getInstance().setDebugIP(new byte[] {127, 0, 0, 1}, server.port);

        final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
        final BlockingQueue<byte[]> pushes = new LinkedBlockingQueue<byte[]>();
        WnsEngineManager manager = WnsEngineManager.getInstance();
        manager.init(app);
        // Robolectric only records started services, so the start command that init issued is
        // delivered here by hand; it must follow init.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Runs the work posted on the main thread by the bind and the start command.
        shadowOf(Looper.getMainLooper()).idle();
        manager.addToList(new WnsLoginListener() {
            public void onLoginSucceed() {
                // Success is queued as 0 and failure as its code, so one queue carries both
                // outcomes.
                results.add(0);
            }

            public void onLoginFailed(int code) {
                results.add(code);
            }
        });
        WnsEngine.getInstance().addPushListener(new OnPushReceiveListener() {
            public void onPushReceived(byte[] data) {
                pushes.add(data);
            }

            public void onPushRegisterResult(boolean ok) {
            }
        }, 1);

        // Login must report true; its outcome arrives later through the listener above.
        assertTrue(WnsEngine.getInstance().login("10001", "secret", 2));
        assertEquals(Integer.valueOf(0), results.poll(30, TimeUnit.SECONDS));

        // Waits up to 100 rounds of 100 ms (about 10 s) for the server to mark the user as
        // push-registered. Pushing earlier could fail to reach the listener.
        for (int i = 0; i < 100 && !server.users.get(10001L).pushRegistered; i++) {
            Thread.sleep(100);
        }
        assertTrue(server.push(10001L, "hello".getBytes()));
        assertArrayEquals("hello".getBytes(), pushes.poll(30, TimeUnit.SECONDS));
    }
}
