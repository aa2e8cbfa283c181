/*
 * Binds a Sina Weibo account on BindAccountActivity, then shares a photo through NetSupport. The
 * qpik.sdk.user system property names the user the login yields. Binding stores weibo_authorized
 * and screen_name in the default preferences. The share runs after WeiboManager is set up again
 * and must reach the sina service.
 */
package com.tencent.qpik.activity;

import static com.tencent.qpik.activity.NetSupport.photo;
import static com.tencent.qpik.activity.NetSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.tencent.qpik.R;
import com.tencent.qpik.engine.WeiboManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.HttpStandInServer;

/** Binding Sina Weibo on the accounts screen, and sharing a photo to it from the share editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeiboShareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpStandInServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = NetSupport.server();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        WeiboManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets the login user, taps bind and waits until the account's tail label shows that name. The
     * activity is then closed through its full lifecycle, so the later steps run with no accounts
     * screen open.
     */
    private void bind(String user) throws Exception {
        System.setProperty("qpik.sdk.user", user);
        ActivityController<BindAccountActivity> c = Robolectric.buildActivity(BindAccountActivity.class).setup();
        c.get().findViewById(R.id.bind_sina_account).performClick();
        TextView tail = c.get().findViewById(R.id.bind_sina_tail);
        waitFor(() -> user.equals(tail.getText().toString()));
        c.pause().stop().destroy();
    }

    @Test
    public void bindStoresTheScreenNameTheServerHolds() throws Exception {
        bind("Sina Wang");
        assertTrue(prefs.getBoolean("weibo_authorized", false));
        assertEquals("Sina Wang", prefs.getString("screen_name", null));
    }

    @Test
    public void shareAfterARestartUploadsWithTheKeptToken() throws Exception {
        bind("poster");
        // Setting the manager up again, as a new start would, makes the share depend only on what
        // binding stored.
        WeiboManager.getInstance().init(RuntimeEnvironment.getApplication());

        assertEquals("sina", NetSupport.share(server, 3, "poster", "weibo text", photo(tmp)).service);
    }
}
