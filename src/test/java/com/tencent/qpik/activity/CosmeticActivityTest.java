/*
 * Tests the beauty screen and the PicBeauty.Beauty routine behind it, measuring pictures with
 * stats: the red channel's mean for brightness and the mean step between neighbouring blue values
 * for texture. The screen test opens the photo through FilterActivityTest's helpers and then
 * compares stats of what is shown after each slider change. The second test calls Beauty directly
 * on a small checkered two-tone bitmap with chosen smoothing and whitening.
 */
package com.tencent.qpik.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import com.tencent.qpik.R;
import com.tencent.qpik.util.PicBeauty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CosmeticActivityTest {

	/**
	 * setProgress doesn't call onStopTrackingTouch, so the listener's release callback is called
	 * by hand, as a user lifting the thumb would.
	 */
	private static void slide(SeekBar bar, int progress) {
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	/** Mean brightness of the red channel and mean step between neighbours in blue (the texture). */
	private static float[] stats(Bitmap b) {
		// The loop starts at x = 1 so each pixel has a left neighbour, and it reads row 60, so the
		// bitmap must be over 60 px tall.
		float sum = 0, steps = 0;
		for (int x = 1; x < b.getWidth(); x++) {
			sum += Color.red(b.getPixel(x, 60));
			steps += Math.abs(Color.blue(b.getPixel(x, 60)) - Color.blue(b.getPixel(x - 1, 60)));
		}
		// Both sums are divided by the full width; this is fine for the comparisons made here.
		return new float[] {sum / b.getWidth(), steps / b.getWidth()};
	}

	@Test
	public void opensBeautifiedAndBothSlidersChangeIt() throws Exception {
		ShowImageActivity show = FilterActivityTest.openPhoto();
		show.findViewById(R.id.cosmetic).performClick();
		CosmeticActivity cosmetic = Robolectric.buildActivity(CosmeticActivity.class,
				shadowOf(show).getNextStartedActivity()).setup().get();
		float[] photo = stats(FilterActivityTest.photo());
		float[] opened = stats(FilterActivityTest.shown(cosmetic, R.id.imageView));
		// The screen opens already beautified, brighter than the photo and with under half its
		// texture.
		assertTrue(opened[0] > photo[0] && opened[1] < photo[1] / 2);

		SeekBar bar = (SeekBar) cosmetic.findViewById(R.id.seekBar);
		slide(bar, 90);
		float[] whiter = stats(FilterActivityTest.shown(cosmetic, R.id.imageView));
		assertTrue(whiter[0] > opened[0]);
		// The buffing button moves the same slider onto smoothing, which is then set to 0.
		cosmetic.findViewById(R.id.button_buffing).performClick();
		slide(bar, 0);
		float[] unsmoothed = stats(FilterActivityTest.shown(cosmetic, R.id.imageView));
		// With smoothing at 0 the texture is more than double the whitened state's, while the
		// whitening keeps the picture brighter than the photo.
		assertTrue(unsmoothed[1] > 2 * whiter[1] && unsmoothed[0] > photo[0]);
	}

	@Test
	public void beautyIsIdentityAtZeroSmoothsFlatTextureAndKeepsEdges() {
		// left half 60, right half 200, both with a +-8 checker
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 800; i++) {
			// Here x = i % 40 and y = i / 40, and the parity of x + y makes the checker: i = 0
			// gives 60 + 8 = 68, i = 1 gives 52, and i = 25 gives 200 - 8 = 192.
			int v = (i % 40 < 20 ? 60 : 200) + ((i % 40 + i / 40) % 2 == 0 ? 8 : -8);
			b.setPixel(i % 40, i / 40, Color.rgb(v, v, v));
		}
		Bitmap same = b.copy(Bitmap.Config.ARGB_8888, true);
		PicBeauty.Beauty(same, 0, 0);
		assertTrue(same.sameAs(b));

		Bitmap smooth = b.copy(Bitmap.Config.ARGB_8888, true);
		PicBeauty.Beauty(smooth, 5, 0);
		// Neighbours (5,5) and (6,5) start 16 apart (68 and 52); smoothing must bring them within
		// 5.
		assertTrue(Math.abs(Color.red(smooth.getPixel(5, 5)) - Color.red(smooth.getPixel(6, 5))) < 5);
		// Columns 19 and 20 lie on either side of the 60/200 boundary; they must stay dark and
		// light, so the edge is not blurred across.
		assertTrue(Color.red(smooth.getPixel(19, 5)) < 90 && Color.red(smooth.getPixel(20, 5)) > 170);

		Bitmap white = b.copy(Bitmap.Config.ARGB_8888, true);
		PicBeauty.Beauty(white, 0, 1);
		// Whitening at 1 must raise the 68 pixel by more than 20.
		assertTrue(Color.red(white.getPixel(5, 5)) > Color.red(b.getPixel(5, 5)) + 20);
		assertFalse(white.sameAs(b));
	}
}
