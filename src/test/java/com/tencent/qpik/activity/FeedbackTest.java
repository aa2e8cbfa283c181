package com.tencent.qpik.activity;

import static com.tencent.qpik.activity.NetSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.tencent.qpik.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.HttpStandInServer;

/** Sending feedback from the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private HttpStandInServer server;
    private FeedbackActivity screen;

    @Before
    public void open() throws Exception {
        // NetSupport.server clears GlobalConfig's cached preferences before starting the server,
        // so each test reads preferences afresh.
        server = NetSupport.server();
        screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_view_contact)).setText("me@example.org");
        ((EditText) screen.findViewById(R.id.feedback_view_content)).setText("the crop button sticks");
    }

    @After
    public void restoreServer() {
        // Put back after every test, so a test that set the server down does not leave it
        // unreachable for later ones.
        server.down = false;
    }

    @Test
    public void sendsContactAndContentAndFinishes() throws Exception {
        // Recorded feedback can build up across tests, so the size before the click is the index
        // of this test's entry: with 3 entries already stored, the new one is at index 3.
        int before = server.feedback.size();
        screen.findViewById(R.id.navbar_rightbtn).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals(screen.getString(R.string.feedback_send_succeed), ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.feedback.get(before);
        assertEquals("me@example.org", sent.getString("Contact"));
        assertEquals("the crop button sticks", sent.getString("Content"));
    }

    @Test
    public void unreachableServerShowsTheNetworkErrorAndStays() throws Exception {
        server.down = true;
        screen.findViewById(R.id.navbar_rightbtn).performClick();
        waitFor(() -> screen.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
