/*
 * Drives the update check against the server's release field and down flag. A release newer than
 * the installed version code must show a dialog titled after it and store its code and name in
 * GlobalConfig. An equal release must show nothing and store nothing. About's update row repeats
 * the check on each tap; each tap ends in the dialog, the up-to-date toast or the network-error
 * toast.
 */
package com.tencent.qpik.activity;

import static com.tencent.qpik.activity.NetSupport.settle;
import static com.tencent.qpik.activity.NetSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.tencent.qpik.Host;
import com.tencent.qpik.R;
import com.tencent.qpik.config.GlobalConfig;
import com.tencent.qpik.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HttpStandInServer;

/** The update check at start and from About's update row. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpStandInServer server;
    private int installed;

    @Before
    public void setUp() throws Exception {
        Host.start(tmp.getRoot());
        server = NetSupport.server();
        // The installed version code is the base against which each test builds older, equal or
        // newer releases.
        installed = Util.getAppVersionCode(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Resets the release and the down flag so the next test starts with no release and a
        // reachable server.
        server.release = null;
        server.down = false;
    }

    /**
     * Builds a release whose name and title derive from the code. For code 5 the name is "9.5" and
     * the title is "Version 5", which lets the dialog be found by title.
     */
    private static JSONObject release(int code) throws Exception {
        return new JSONObject().put("versioncode", code).put("versionname", "9." + code)
                .put("whatisnew", "faster").put("url", "http://127.0.0.1/qpik.apk")
                .put("btn1", "Get it").put("btn2", "Later").put("title", "Version " + code);
    }

    /**
     * False while no alert dialog has been shown yet.
     */
    private static boolean dialogTitled(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && title.equals(shadowOf(d).getTitle().toString());
    }

    @Test
    public void startShowsANewerReleaseAndStoresIt() throws Exception {
        server.release = release(installed + 1);
        Robolectric.buildActivity(QQImageActivity.class).setup();
        waitFor(() -> dialogTitled("Version " + (installed + 1)));
        assertEquals(installed + 1, GlobalConfig.getServerVersionCode());
        assertEquals("9." + (installed + 1), GlobalConfig.getServerVersionName());
    }

    @Test
    public void startShowsNothingWhenUpToDate() throws Exception {
        server.release = release(installed);
        Robolectric.buildActivity(QQImageActivity.class).setup();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With no newer release, the stored server version code stays 0.
        assertEquals(0, GlobalConfig.getServerVersionCode());
    }

    @Test
    public void aboutRowShowsTheDialogTheNewestMessageOrTheNetworkError() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        server.release = release(installed + 2);
        about.findViewById(R.id.update).performClick();
        waitFor(() -> dialogTitled("Version " + (installed + 2)));

        server.release = release(installed);
        about.findViewById(R.id.update).performClick();
        waitFor(() -> about.getString(R.string.update_newest).equals(ShadowToast.getTextOfLatestToast()));

        server.down = true;
        about.findViewById(R.id.update).performClick();
        waitFor(() -> about.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
