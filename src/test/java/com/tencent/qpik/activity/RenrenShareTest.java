package com.tencent.qpik.activity;

import static com.tencent.qpik.activity.NetSupport.photo;
import static com.tencent.qpik.activity.NetSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.tencent.qpik.R;
import com.tencent.qpik.engine.RenrenManager;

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

import standin.HttpStandInServer;

/** Binding Renren on the accounts screen, and sharing a photo to Renren from the share editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenrenShareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpStandInServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = NetSupport.server();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        RenrenManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bindStoresTheNameTheServerHolds() throws Exception {
        // This name must come back both in the row's text and in the stored preferences.
        System.setProperty("qpik.sdk.user", "Renren Lin");
        ActivityController<BindAccountActivity> c = Robolectric.buildActivity(BindAccountActivity.class).setup();
        c.get().findViewById(R.id.bind_renren_account).performClick();
        TextView tail = c.get().findViewById(R.id.bind_renren_tail);
        waitFor(() -> "Renren Lin".equals(tail.getText().toString()));
        assertTrue(prefs.getBoolean("renren_authorized", false));
        assertEquals("Renren Lin", prefs.getString("renren_name", null));
        // The controller is taken through pause, stop and destroy.
        c.pause().stop().destroy();
    }

    @Test
    public void shareUploadsThePhotoWithItsCaption() throws Exception {
        System.setProperty("qpik.sdk.user", "sharer");
        ActivityController<BindAccountActivity> bind = Robolectric.buildActivity(BindAccountActivity.class).setup();
        bind.get().findViewById(R.id.bind_renren_account).performClick();
        // Here only the stored flag is awaited, since the share needs the account bound, not the
        // row updated.
        waitFor(() -> prefs.getBoolean("renren_authorized", false));
        bind.pause().stop().destroy();

        // NetSupport.share checks the user, text and photo bytes; this adds that the upload went
        // to the renren service.
        assertEquals("renren", NetSupport.share(server, 4, "sharer", "my caption", photo(tmp)).service);
    }

    @Test
    public void failedShareKeepsTheEditorOpen() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ShareEditActivity.class)
                .putExtra("platform", 4).putExtra("path", tmp.getRoot() + "/gone.png");
        ActivityController<ShareEditActivity> c = Robolectric.buildActivity(ShareEditActivity.class, it).setup();
        c.get().findViewById(R.id.sharebtn).performClick();
        String fail = c.get().getString(R.string.toast_send_fail);
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        // The failure leaves the editor open for another try.
        assertTrue(!c.get().isFinishing());
        c.pause().stop().destroy();
    }
}
