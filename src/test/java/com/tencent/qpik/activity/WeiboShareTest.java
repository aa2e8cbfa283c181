package com.tencent.qpik.activity;

import static com.tencent.qpik.activity.NetSupport.photo;
import static com.tencent.qpik.activity.NetSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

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
        WeiboManager.getInstance().init(RuntimeEnvironment.getApplication());

        File photo = photo(tmp);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ShareEditActivity.class)
                .putExtra("platform", 3).putExtra("screenname", "poster").putExtra("path", photo.getPath());
        ActivityController<ShareEditActivity> c = Robolectric.buildActivity(ShareEditActivity.class, it).setup();
        ((EditText) c.get().findViewById(R.id.content)).setText("weibo text");
        int before = server.posts.size();
        c.get().findViewById(R.id.sharebtn).performClick();
        waitFor(() -> c.get().isFinishing());
        assertEquals(c.get().getString(R.string.toast_send_succeed), ShadowToast.getTextOfLatestToast());
        HttpStandInServer.Post post = server.posts.get(before);
        assertEquals("sina", post.service);
        assertEquals("poster", post.user);
        assertEquals("weibo text", post.text);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), post.photo);
        c.pause().stop().destroy();
    }
}
