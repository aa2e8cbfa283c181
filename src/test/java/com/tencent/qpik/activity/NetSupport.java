package com.tencent.qpik.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.tencent.qpik.config.GlobalConfig;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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

    static File photo(TemporaryFolder tmp) throws Exception {
        File f = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
