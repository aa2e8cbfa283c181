/*
 * Shares a 1200x900 PNG from ShowImageActivity's share panel to WeChat. The tests steer the WeChat
 * check through two system properties: whether it is installed, and its API level. A successful
 * share starts an activity in the com.tencent.mm package carrying a thumbnail, a scene number and
 * the scaled image bytes. Session shares use scene 0 and timeline shares use scene 1. Both scale
 * the image to 960 wide, keeping its 4:3 shape, so 900 becomes 720.
 */
package com.tencent.qpik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.qpik.R;
import com.tencent.qpik.util.AppBmpMgr;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Sharing the shown photo to WeChat from ShowImageActivity's share panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatShareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ShowImageActivity show;

    @Before
    public void openPhotoAndSharePanel() throws Exception {
        File file = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppBmpMgr.getInstance().init();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class);
        intent.putExtra("image_path", file.getPath());
        show = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        show.findViewById(R.id.save_share).performClick();
        // System properties outlive each test, so setup restores an installed WeChat and removes
        // any API override set by an earlier test.
        System.setProperty("qpik.wechat.installed", "true");
        System.clearProperty("qpik.wechat.api");
    }

    /**
     * Taps a share button and returns the intent it started, after checking its package and that a
     * thumbnail is attached.
     */
    private Intent sent(int button) {
        show.findViewById(button).performClick();
        Intent sent = shadowOf(show).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getByteArrayExtra("thumb").length > 0);
        return sent;
    }

    @Test
    public void sessionShareSendsTheScaledImage() {
        Intent sent = sent(R.id.wechat_session_ll);
        assertEquals(0, sent.getIntExtra("scene", -1));
        byte[] image = sent.getByteArrayExtra("image");
        Bitmap b = BitmapFactory.decodeByteArray(image, 0, image.length);
        // 1200x900 scaled to 960 wide is a factor of 0.8, so the height becomes 720.
        assertEquals(960, b.getWidth());
        assertEquals(720, b.getHeight());
    }

    @Test
    public void timelineShareSendsTheScaledImage() {
        Intent sent = sent(R.id.wechat_timeline_ll);
        assertEquals(1, sent.getIntExtra("scene", -1));
        byte[] image = sent.getByteArrayExtra("image");
        assertEquals(960, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
    }

    @Test
    public void missingOrOldWeChatShowsItsToastAndSendsNothing() {
        // WeChat reported missing: the session button must show the not-installed toast.
        System.setProperty("qpik.wechat.installed", "false");
        show.findViewById(R.id.wechat_session_ll).performClick();
        assertEquals(show.getString(R.string.wechatnotinstalled), ShadowToast.getTextOfLatestToast());
        System.setProperty("qpik.wechat.installed", "true");
        // WeChat installed but with this API value: the timeline button must show the unsupported
        // toast.
        System.setProperty("qpik.wechat.api", String.valueOf(0x21020000));
        show.findViewById(R.id.wechat_timeline_ll).performClick();
        assertEquals(show.getString(R.string.wechat_timeline_unsupported), ShadowToast.getTextOfLatestToast());
        // Neither refused share started an activity.
        assertNull(shadowOf(show).getNextStartedActivity());
    }
}
