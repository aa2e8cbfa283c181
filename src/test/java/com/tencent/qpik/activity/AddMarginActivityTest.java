/*
 * Tests the frame editor, opened with the same history state and extras that ShowImageActivity
 * gives it. open writes a solid green PNG, makes it the first entry of the AppBmpMgr history and
 * starts the activity. pick taps a list item and polls until the worker puts a new bitmap on the
 * screen. Simple frames keep the photo's size and draw a border all round it, and a different item
 * gives a different border. Confirming saves the framed picture as the last history path and
 * returns RESULT_OK. After online_btn, scene frames give a fixed canvas that is landscape or
 * portrait to match the photo.
 */
package com.tencent.qpik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.tencent.qpik.R;
import com.tencent.qpik.util.AppBmpMgr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Frames around a photo, opened as ShowImageActivity opens the frame screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddMarginActivityTest {

	/**
	 * The photo is one flat colour, so any pixel that differs from it must come from the frame.
	 */
	private static final int PHOTO = Color.GREEN;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The file name carries the size, so two calls with different sizes in one test don't reuse
	 * the same TemporaryFolder name, which newFile would reject.
	 */
	private AddMarginActivity open(int w, int h) throws Exception {
		Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO);
		File file = tmp.newFile("photo" + w + "x" + h + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the decoded photo stays exactly PHOTO and the exact equality checks
		// hold.
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// the state the home and preview screens leave: the photo is the first of the edit history
		AppBmpMgr.getInstance().init();
		AppBmpMgr.getInstance().saveCacheFilePath(file.getPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMarginActivity.class);
		intent.putExtra("image-path", file.getPath());
		intent.putExtra("scale", true);
		return Robolectric.buildActivity(AddMarginActivity.class, intent).setup().get();
	}

	/** Taps a frame of the list and waits for the worker to show the framed picture. */
	private Bitmap pick(AddMarginActivity activity, int index) throws Exception {
		ImageView shown = (ImageView) activity.findViewById(R.id.image_content);
		// The bitmap object shown before the tap is kept so that a new one can be recognised by
		// identity, not by its pixels.
		Bitmap before = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.filter_list);
		list.performItemClick(null, index, index);
		// This polls up to 200 times at 20 ms, about 4 s, idling the main looper each time so the
		// worker's posted result is applied.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Bitmap now = ((BitmapDrawable) shown.getDrawable()).getBitmap();
			if (now != before && now != null) {
				return now;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no framed picture shown");
	}

	@Test
	public void simpleFrameIsTiledAroundThePhotoAtItsOwnSize() throws Exception {
		// The centre pixel of 203x151 is (203/2, 151/2) = (101, 75), which the next checks use.
		AddMarginActivity activity = open(203, 151);
		Bitmap framed = pick(activity, 0);

		assertEquals(203, framed.getWidth());
		assertEquals(151, framed.getHeight());
		assertEquals(PHOTO, framed.getPixel(101, 75));
		// the border runs all round the picture, the corners unscaled and the edges repeated
		for (int x = 0; x < 203; x += 7) {
			assertNotEquals(PHOTO, framed.getPixel(x, 3));
			assertNotEquals(PHOTO, framed.getPixel(x, 147));
		}
		for (int y = 0; y < 151; y += 7) {
			assertNotEquals(PHOTO, framed.getPixel(3, y));
			assertNotEquals(PHOTO, framed.getPixel(199, y));
		}
		// (30, 30) still shows the photo, so this frame's border is thinner than 30 px.
		assertEquals(PHOTO, framed.getPixel(30, 30));

		// another frame of the list gives another border
		int border = framed.getPixel(3, 3);
		Bitmap other = pick(activity, 4);
		assertNotEquals(border, other.getPixel(3, 3));
		assertEquals(PHOTO, other.getPixel(101, 75));

		activity.findViewById(R.id.confirm).performClick();
		// Confirming saves on a worker that then finishes the activity, so the test polls the same
		// way pick does.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// the preview screen reloads the last saved picture: the framed one
		Bitmap saved = BitmapFactory.decodeFile(AppBmpMgr.getInstance().getLastPath());
		assertEquals(203, saved.getWidth());
		assertNotEquals(PHOTO, saved.getPixel(3, 3));
	}

	@Test
	public void sceneFramePutsThePhotoInItsWindowByOrientation() throws Exception {
		AddMarginActivity wide = open(400, 300);
		wide.findViewById(R.id.online_btn).performClick();
		Bitmap scene = pick(wide, 2);
		// The scene canvas is 960x720 whatever the photo's size, so the 400x300 photo is scaled
		// into the frame's window.
		assertEquals(960, scene.getWidth());
		assertEquals(720, scene.getHeight());
		assertEquals(PHOTO, scene.getPixel(481, 333));
		assertNotEquals(PHOTO, scene.getPixel(10, 10));

		// A portrait photo gets the same scene turned upright, so width and height swap to
		// 720x960.
		AddMarginActivity tall = open(300, 400);
		tall.findViewById(R.id.online_btn).performClick();
		Bitmap narrow = pick(tall, 2);
		assertEquals(720, narrow.getWidth());
		assertEquals(960, narrow.getHeight());
		assertEquals(PHOTO, narrow.getPixel(361, 446));
		assertNotEquals(PHOTO, narrow.getPixel(10, 10));
	}
}
