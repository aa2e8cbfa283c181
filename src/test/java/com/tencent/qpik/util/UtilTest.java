/*
 * Checks Util under Robolectric with native graphics, so bitmaps are really encoded and decoded.
 * It covers decoding that is bounded in size and gives null on bad input, and fitting that keeps
 * the aspect ratio and returns a new bitmap. It also covers the check intervals, which follow the
 * last times stored in GlobalConfig, and cache saves that become history steps in AppBmpMgr. The
 * last two tests set the application as GlobalConfig's context before they touch stored times or
 * the cache.
 */
package com.tencent.qpik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tencent.qpik.config.GlobalConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/** The rules of Util that the editing, saving and start-up jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {

	/**
	 * Each test gets a fresh folder, which JUnit removes with its files after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a blank ARGB_8888 bitmap of the given size as a PNG into a new temp file and returns
	 * its path; PNG is lossless, so the quality of 100 is ignored.
	 */
	private String writePng(int w, int h) throws Exception {
		File f = tmp.newFile();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	@Test
	public void decodingGivesNullForBadPathsAndBoundsTheSize() throws Exception {
		// The file has an image extension but text content, so only the decoding, not the name,
		// can reject it.
		File text = tmp.newFile("note.jpg");
		FileOutputStream out = new FileOutputStream(text);
		out.write("not a picture".getBytes());
		out.close();
		assertNull(Util.getOrResizeBitmap(null, true));
		assertNull(Util.getOrResizeBitmap(tmp.getRoot() + "/missing.jpg", true));
		assertNull(Util.getOrResizeBitmap(text.getPath(), true));
		assertNull(Util.getBmpSize(tmp.getRoot() + "/missing.jpg"));
		// A file that exists but is no image gives a size object rather than null, and its width
		// is not positive.
		assertTrue(Util.getBmpSize(text.getPath()).width <= 0);

		// For 3000x1000, the large bound gives width 1280 and height 1000 * 1280 / 3000 = 426.67,
		// rounded to 427; the small bound gives width 640.
		String wide = writePng(3000, 1000);
		Bitmap large = Util.getOrResizeBitmap(wide, true);
		assertEquals(1280, large.getWidth());
		assertEquals(427, large.getHeight());
		Bitmap small = Util.getOrResizeBitmap(wide, false);
		assertEquals(640, small.getWidth());
		// Each call decodes again, so two calls with the same arguments give different instances.
		assertNotSame(large, Util.getOrResizeBitmap(wide, true));
	}

	@Test
	public void correctImageToFitInKeepsTheAspectAndAlwaysCopies() {
		Bitmap src = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		// For 400x200 into 120x120, the width limits the scale to 120 / 400 = 0.3, so the height
		// is 200 * 0.3 = 60.
		Bitmap fit = Util.correctImageToFitIn(src, 120, 120);
		assertEquals(120, fit.getWidth());
		assertEquals(60, fit.getHeight());
		// A bitmap that already fits in 960x960 keeps its size, but a new instance is still
		// returned.
		Bitmap same = Util.correctImageToFitIn(src, 960, 960);
		assertNotSame(src, same);
		assertEquals(400, same.getWidth());
	}

	@Test
	public void intervalsFollowTheLastCheckTimeOfEachModule() {
		GlobalConfig.setContext(RuntimeEnvironment.getApplication());
		// The update check was just stored as done, so its interval has not passed.
		GlobalConfig.setLastCheckTime(GlobalConfig.KEY_CHECK_UPDATE, Util.getCurrentDate());
		assertFalse(Util.isTimeToCheckUpdate());
		GlobalConfig.setLastCheckTime(GlobalConfig.KEY_CHECK_DATA_REPORT,
				Util.format(new Date(System.currentTimeMillis() - 25L * 3600 * 1000)));
		assertTrue(Util.isTimeToReportData());
		assertFalse(Util.isTimeToCheckUpdate());
		// The stored key is "last_check_time" followed by the module key; when no time is stored,
		// the check counts as due.
		GlobalConfig.removeValue("last_check_time" + GlobalConfig.KEY_CHECK_DATA_REPORT);
		assertTrue(Util.isTimeToReportData());
		// A stored time that can't be parsed also counts as due.
		GlobalConfig.setLastCheckTime(GlobalConfig.KEY_CHECK_UPDATE, "garbage");
		assertTrue(Util.isTimeToCheckUpdate());
	}

	@Test
	public void cacheSavesAreSeparateHistoryStepsAndResetDeletesThem() {
		GlobalConfig.setContext(RuntimeEnvironment.getApplication());
		// The history manager is the process-wide instance that the saves below report to.
		AppBmpMgr mgr = AppBmpMgr.getInstance();
		mgr.init();
		Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// Saving twice under the same cache name gives two distinct files, and each one is a
		// history step that can be stepped back from.
		Util.saveOutput(RuntimeEnvironment.getApplication(), "/tmp.png", bmp, true);
		String first = mgr.getLastPath();
		Util.saveOutput(RuntimeEnvironment.getApplication(), "/tmp.png", bmp, true);
		String second = mgr.getLastPath();
		assertNotEquals(first, second);
		assertTrue(mgr.canBackward());
		assertTrue(new File(second).isFile());
		// resetCache deletes every cached step file from disk, the first as well as the last.
		mgr.resetCache();
		assertFalse(new File(first).exists());
		assertFalse(new File(second).exists());
	}
}
