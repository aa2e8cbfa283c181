/*
 * Checks two uploads that QQImageActivity makes when it starts. The first holds the click counters
 * that Host.exit saves; they are sent on the next start and then cleared. The second is the
 * app-version source report, sent once and then flagged in GlobalConfig. Each test reads the
 * server's reports or sources list at the index equal to its size before the action, so entries
 * posted earlier are skipped.
 */
package com.tencent.qpik.activity;

import static com.tencent.qpik.activity.NetSupport.settle;
import static com.tencent.qpik.activity.NetSupport.waitFor;
import static org.junit.Assert.assertEquals;


import com.tencent.qpik.Host;
import com.tencent.qpik.R;
import com.tencent.qpik.config.GlobalConfig;
import com.tencent.qpik.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.HttpStandInServer;

/** The usage report sent on the start after the counting one, and the one-time source report. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpStandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test runs the host on its own fresh temporary folder.
        Host.start(tmp.getRoot());
        server = NetSupport.server();
    }

    @Test
    public void countersSavedAtExitAreReportedOnTheNextStartAndCleared() throws Exception {
        ActivityController<QQImageActivity> first = Robolectric.buildActivity(QQImageActivity.class).setup();
        first.get().findViewById(R.id.jigsaw).performClick();
        first.get().findViewById(R.id.setting).performClick();
        first.get().findViewById(R.id.setting).performClick();
        Host.exit(first.get());
        // Counted after exit, so the report from the second start is the first new entry, whatever
        // the first start posted.
        int before = server.reports.size();

        Robolectric.buildActivity(QQImageActivity.class).setup();
        // The stored counters turning null shows the upload has happened; only then is the new
        // report read.
        waitFor(() -> GlobalConfig.getReportData() == null);
        JSONObject data = server.reports.get(before).getJSONObject("Data");
        // One collage click, two settings clicks and no shot give Joint 1, Settings 2 and Shot 0.
        assertEquals(1, data.getInt("Joint"));
        assertEquals(2, data.getInt("Settings"));
        assertEquals(0, data.getInt("Shot"));
    }

    @Test
    public void sourceIsReportedOnceAndMarked() throws Exception {
        int before = server.sources.size();
        Robolectric.buildActivity(QQImageActivity.class).setup();
        waitFor(() -> GlobalConfig.isAppResourceReported());
        // The version code is sent as its decimal string.
        assertEquals(String.valueOf(Util.getAppVersionCode(RuntimeEnvironment.getApplication())),
                server.sources.get(before).getString("AppVersion"));

        Robolectric.buildActivity(QQImageActivity.class).setup();
        // Once queued work settles, only one source entry has been added, so the second start sent
        // none.
        settle();
        assertEquals(before + 1, server.sources.size());
    }
}
