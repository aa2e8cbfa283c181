/*
 * Robolectric tests, in native graphics mode, of the photo filters. A synthetic 160x120 photo is
 * written as a PNG and opened in ShowImageActivity, whose filter button starts FilterActivity. A
 * filter from each of three tabs is applied and the shown bitmap is checked for size and change;
 * confirm then hands the result back to the first screen. A second test calls ImageFilterNative
 * operations directly on copies of the same photo and checks one property of each.
 */
package com.tencent.qpik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.tencent.qpik.R;
import com.tencent.qpik.util.AppBmpMgr;
import com.tencent.qpik.util.ImageFilterNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {

	/** 160x120: colour ramps with a fine checker of +-8 in blue, like skin texture. */
	static Bitmap photo() {
		int w = 160, h = 120;
		int[] p = new int[w * h];
		for (int i = 0; i < p.length; i++) {
			// For index i, x is i % w and y is i / w; red and green ramp with x and y, and blue
			// alternates by checker parity. For i = 161 (x 1, y 1): red 1*255/160 = 1, green
			// 1*255/120 = 2, blue 92 + 0 = 92. Its neighbour (1,0) gets blue 108.
			p[i] = Color.rgb(i % w * 255 / w, i / w * 255 / h, 92 + (i % w + i / w) % 2 * 16);
		}
		// Bitmap.createBitmap from an int array returns an immutable bitmap, so the copy with true
		// is what makes the result mutable.
		return Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
	}

	/** The photo saved as a file and opened in ShowImageActivity, as the start screen does. */
	static ShowImageActivity openPhoto() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(f);
		photo().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		AppBmpMgr.getInstance().init();
		return Robolectric.buildActivity(ShowImageActivity.class, new Intent().putExtra("image_path", f.getPath()))
				.setup().get();
	}

	static Bitmap shown(Activity a, int id) {
		// The cast assumes the ImageView holds a BitmapDrawable; any other drawable type throws
		// ClassCastException here.
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 1000 tries of 10 ms, about 10 s. Each try idles the main looper so results
		// posted to it get delivered, and the final assert fails the test on timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void aFilterOfEachTabChangesThePhotoAndConfirmReturnsIt() throws Exception {
		ShowImageActivity show = openPhoto();
		show.findViewById(R.id.filter).performClick();
		// Robolectric records the started intent instead of launching it; the filter screen is
		// built from that intent.
		Intent started = shadowOf(show).getNextStartedActivity();
		final FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, started).setup().get();
		// Kept to compare every result against, and to check it is never recycled while results
		// replace it on screen.
		final Bitmap source = shown(filter, R.id.image_content);
		AdapterView<?> list = (AdapterView<?>) filter.findViewById(R.id.filter_list);
		// scene: lake, nostalgia: gray, art: fish-eye (a centred square)
		int[][] picks = {{R.id.scene_btn, 4, 160}, {R.id.nostalgia_btn, 7, 160}, {R.id.art_btn, 5, 120}};
		for (int[] pick : picks) {
			final Bitmap before = shown(filter, R.id.image_content);
			filter.findViewById(pick[0]).performClick();
			list.performItemClick(null, pick[1], pick[1]);
			// This compares object identity, so it waits until the ImageView holds a different
			// Bitmap object, whatever its pixels.
			waitFor(() -> shown(filter, R.id.image_content) != before);
			Bitmap result = shown(filter, R.id.image_content);
			assertEquals(pick[2], result.getWidth());
			assertEquals(120, result.getHeight());
			assertFalse(result.isRecycled() || source.isRecycled());
			// The result must differ from the source cut to the same centred region. For width 120
			// the offset is (160 - 120) / 2 = 20; for width 160 it is 0, the whole source.
			assertFalse(result.sameAs(Bitmap.createBitmap(source, (160 - pick[2]) / 2, 0, pick[2], 120)));
		}
		// the applied filter tapped again keeps its shown result
		Bitmap fishEye = shown(filter, R.id.image_content);
		// Position 5 on the art tab is the fish-eye filter that is already applied.
		list.performItemClick(null, 5, 5);
		// No change is expected, so there is nothing for waitFor to see; a fixed pause, then an
		// idle, lets any posted work run before the checks.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fishEye.isRecycled());
		// Recorded so the bitmap handed back after confirm can be matched against the filtered
		// one.
		int centre = fishEye.getPixel(60, 60);

		filter.findViewById(R.id.confirm).performClick();
		waitFor(filter::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		// Robolectric does not deliver activity results on its own; this feeds the filter screen's
		// result into ShowImageActivity.
		shadowOf(show).receiveResult(started, Activity.RESULT_OK, null);
		Bitmap back = shown(show, R.id.image_content);
		assertEquals(120, back.getWidth());
		// A width of 120 and the same centre pixel show that the first screen now shows the
		// fish-eye result, not the original.
		assertEquals(centre, back.getPixel(60, 60));
	}

	@Test
	public void pixelOpsKeepTheirRules() {
		Bitmap photo = photo();
		// gray: equal channels, alpha kept
		Bitmap gray = photo.copy(Bitmap.Config.ARGB_8888, true);
		ImageFilterNative.IFGray(gray);
		int c = gray.getPixel(100, 30);
		// All three channels must be equal and alpha must stay at 255.
		assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c) && Color.alpha(c) == 255);
		// fish-eye: the centre stays, the corners outside the circle turn black
		Bitmap square = Bitmap.createBitmap(photo, 20, 0, 120, 120).copy(Bitmap.Config.ARGB_8888, true);
		int centre = square.getPixel(60, 60);
		ImageFilterNative.IFFishEye(square);
		assertEquals(centre, square.getPixel(60, 60));
		assertEquals(Color.BLACK, square.getPixel(0, 0));
		// Pixel (30,30) of the square is pixel (50,30) of the photo, so a difference shows the
		// fish-eye moved pixels away from the centre.
		assertNotEquals(photo.getPixel(50, 30), square.getPixel(30, 30));
		// dream: an opaque glow goes into the blank bitmap, the source stays
		Bitmap src = photo.copy(Bitmap.Config.ARGB_8888, true), glow = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		ImageFilterNative.IFDream(src, glow);
		assertTrue(src.sameAs(photo));
		// The glow is written into the blank target, which starts fully transparent.
		assertEquals(255, Color.alpha(glow.getPixel(5, 5)));
		// enhance: a dull 100..149 ramp is stretched to the full range
		Bitmap dull = Bitmap.createBitmap(100, 1, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 100; x++) {
			// x / 2 maps 0..99 onto 100..149, for example x = 99 gives 149.
			dull.setPixel(x, 0, Color.rgb(100 + x / 2, 100 + x / 2, 100 + x / 2));
		}
		ImageFilterNative.IFEnhance(dull);
		// After the stretch, the darkest end falls below 10 and the brightest rises above 245.
		assertTrue(Color.red(dull.getPixel(0, 0)) < 10 && Color.red(dull.getPixel(99, 0)) > 245);
		// tilt-shift: the middle row stays sharp, the top row is blurred
		Bitmap tilt = photo.copy(Bitmap.Config.ARGB_8888, true);
		ImageFilterNative.IFTiltShift(tilt);
		// Row 60 is the middle of the 120 rows.
		assertEquals(photo.getPixel(80, 60), tilt.getPixel(80, 60));
		assertNotEquals(photo.getPixel(80, 0), tilt.getPixel(80, 0));
	}
}
