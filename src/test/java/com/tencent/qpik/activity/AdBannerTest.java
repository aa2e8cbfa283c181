/*
 * Checks that the home screen shows the ad banner when the server offers an ad version newer than
 * the one stored under "adv" in the default preferences. It also checks that the banner loads the
 * ad's URL into its WebView, and that closing it hides the banner, stores that version and keeps
 * the banner hidden on the next launch. Each test sets the server's ad fields itself, and tearDown
 * clears adUrl so that no ad is offered afterwards.
 */
package com.tencent.qpik.activity;

import static com.tencent.qpik.activity.NetSupport.settle;
import static com.tencent.qpik.activity.NetSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.tencent.qpik.Host;
import com.tencent.qpik.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HttpStandInServer;

/** The home screen's ad banner: shown for a newer ad, hidden and remembered when closed. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpStandInServer server;

    @Before
    public void setUp() throws Exception {
        Host.start(tmp.getRoot());
        server = NetSupport.server();
    }

    @After
    public void tearDown() {
        server.adUrl = null;
    }

    @Test
    public void newerAdIsShownAndStaysClosedOnceClosed() throws Exception {
        server.adVersion = 3;
        // Version 3 is newer than the default of 0 that the test reads back, because a fresh app
        // has no "adv" preference.
        server.adUrl = server.base + "/ads/3.html";
        QQImageActivity home = Robolectric.buildActivity(QQImageActivity.class).setup().get();
        View banner = home.findViewById(R.id.banner);
        // The banner only appears after the ad is fetched off the main thread, so the test polls
        // instead of asserting at once.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(server.adUrl, shadowOf((WebView) home.findViewById(R.id.adv)).getLastLoadedUrl());

        home.findViewById(R.id.advclose).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(home).getInt("adv", 0));

        QQImageActivity again = Robolectric.buildActivity(QQImageActivity.class).setup().get();
        // This lets any ad fetch finish first; without it the GONE check could pass before a
        // second banner had any chance to show.
        settle();
        assertEquals(View.GONE, again.findViewById(R.id.banner).getVisibility());
    }
}
