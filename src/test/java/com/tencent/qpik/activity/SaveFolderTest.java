/*
 * Walks the save-folder flow end to end. Settings starts FileBrowser for a result, and the test
 * builds the browser from that captured intent. It taps the MyPhotos row, confirms, and hands the
 * result back to Settings itself. It then writes a JPEG, opens ShowImageActivity on it and taps
 * Save. The photo must land in the chosen folder, which is now held both in the save_path
 * preference and in the path label.
 */
package com.tencent.qpik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qpik.R;
import com.tencent.qpik.settings.FileBrowser;
import com.tencent.qpik.settings.SingleGraphicStyleListBox;
import com.tencent.qpik.util.AppBmpMgr;
import com.tencent.qpik.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Settings → FileBrowser picks the save folder; Save in the preview then writes the photo there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveFolderTest {

	@Test
	public void saveWritesIntoTheFolderChosenInSettings() throws Exception {
		File chosen = new File(Environment.getExternalStorageDirectory(), "MyPhotos");
		chosen.mkdirs();

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.path).performClick();
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, request.intent).setup().get();
		ListView list = browser.getListView();
		// Stays -1 only if no listed entry is named MyPhotos.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("MyPhotos".equals(((SingleGraphicStyleListBox) list.getAdapter().getItem(i)).getFileName())) {
				row = i;
			}
		}
		shadowOf(list).performItemClick(row);
		browser.findViewById(R.id.navbar_rightbtn).performClick();
		// Robolectric does not route results between activities, so the browser's result code and
		// intent are delivered to Settings by hand.
		shadowOf(settings).receiveResult(request.intent, shadowOf(browser).getResultCode(),
				shadowOf(browser).getResultIntent());

		assertEquals(chosen.getAbsolutePath(),
				PreferenceManager.getDefaultSharedPreferences(settings).getString("save_path", null));
		assertEquals(chosen.getAbsolutePath(), ((TextView) settings.findViewById(R.id.pathtext)).getText().toString());

		File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A 300-wide image, so the saved file's width can be compared with it later.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// ShowImageActivity is opened directly here, so the bitmap manager must be set up first.
		AppBmpMgr.getInstance().init(); // done by QQImageActivity at start
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class,
				new Intent().putExtra("image_path", photo.getPath())).setup().get();
		show.findViewById(R.id.save_ll).performClick();
		File[] saved = waitForFiles(chosen);

		assertEquals(1, saved.length);
		assertEquals(300, Util.getBmpSize(saved[0].getPath()).width);
		assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
	}

	/**
	 * Polls the folder up to 200 times, 20 ms apart (about 4 s), idling the main looper each round
	 * so posted work and callbacks run. After the first file appears, it waits another 100 ms and
	 * idles once more so the write and the activity result can finish. It then returns a fresh
	 * listing, which is still empty if nothing arrived in time.
	 */
	static File[] waitForFiles(File dir) throws InterruptedException {
		File[] files = new File[0];
		for (int i = 0; i < 200 && files.length == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			files = dir.listFiles();
		}
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		return dir.listFiles();
	}
}
