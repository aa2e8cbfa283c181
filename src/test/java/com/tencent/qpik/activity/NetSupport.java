package com.tencent.qpik.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.tencent.qpik.R;
import com.tencent.qpik.config.GlobalConfig;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.HttpStandInServer;

/** What the share and web-service tests share: the stand-in server, waiting for replies, a photo. */
final class NetSupport {
    private NetSupport() {
    }

    /**
     * The running stand-in server, and a fresh process's GlobalConfig: it caches its preferences
     * in a static field, which outlives the test that opened them.
     */
    static HttpStandInServer server() throws Exception {
        Field cached = GlobalConfig.class.getDeclaredField("preferences");
        cached.setAccessible(true);
        cached.set(null, null);
        return HttpStandInServer.start();
    }

    /** Runs the main looper until done holds (at most 10 s), then asserts it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper for 1.5 s, time enough for a loopback reply that should change nothing. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Shares the photo with the text from the share editor to the platform, as the signed-in screen
     * name; asserts the editor closes with the success toast and the server holds the text and the
     * photo's bytes under that name, and gives back the stored post.
     */
    static HttpStandInServer.Post share(HttpStandInServer server, int platform, String screenName, String text,
            File photo) throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ShareEditActivity.class)
                .putExtra("platform", platform).putExtra("screenname", screenName).putExtra("path", photo.getPath());
        ActivityController<ShareEditActivity> c = Robolectric.buildActivity(ShareEditActivity.class, it).setup();
        ((EditText) c.get().findViewById(R.id.content)).setText(text);
        int before = server.posts.size();
        c.get().findViewById(R.id.sharebtn).performClick();
        waitFor(() -> c.get().isFinishing());
        assertEquals(c.get().getString(R.string.toast_send_succeed), ShadowToast.getTextOfLatestToast());
        HttpStandInServer.Post post = server.posts.get(before);
        assertEquals(screenName, post.user);
        assertEquals(text, post.text);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), post.photo);
        c.pause().stop().destroy();
        return post;
    }

    static File photo(TemporaryFolder tmp) throws Exception {
        File f = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
