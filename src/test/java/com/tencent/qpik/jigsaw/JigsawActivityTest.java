package com.tencent.qpik.jigsaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tencent.qpik.R;
import com.tencent.qpik.util.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.MediaStoreStandIn;

/** The collage screen, opened from the photo browser as the home screen's collage button does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawActivityTest {

	// solid photos a..e, exact in RGB_565
	private static final int[] COLOURS = { Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File folder;
	private Intent collageRequest;
	private ActivityController<JigsawActivity> collage;

	@Before
	public void photos() throws Exception {
		folder = tmp.newFolder("DCIM");
		for (int i = 0; i < COLOURS.length; i++) {
			Bitmap b = Bitmap.createBitmap(60 - 5 * i, 40 + 5 * i, Bitmap.Config.ARGB_8888);
			b.eraseColor(COLOURS[i]);
			FileOutputStream out = new FileOutputStream(new File(folder, (char) ('a' + i) + ".png"));
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		System.setProperty(MediaStoreStandIn.FOLDER_SETTING, folder.getPath());
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Opens the browser (collage mode or single pick), shows the folder and taps the given photos. */
	private BrowserActivity browse(Intent intent, int... photos) throws Exception {
		final BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		final ViewGroup base = (ViewGroup) browser.findViewById(R.id.baseview);
		idleUntil(() -> ((AdapterView<?>) base.getChildAt(0)).getCount() > 0);
		((AdapterView<?>) base.getChildAt(0)).performItemClick(null, 0, 0);
		for (int p : photos) {
			((AdapterView<?>) base.getChildAt(0)).performItemClick(null, p, p);
		}
		return browser;
	}

	private JigsawActivity openCollage(BrowserActivity browser) throws Exception {
		browser.findViewById(R.id.navbar_rightbtn).performClick();
		collageRequest = shadowOf(browser).getNextStartedActivityForResult().intent;
		collage = Robolectric.buildActivity(JigsawActivity.class, parcelled(collageRequest)).setup();
		return shownCollage();
	}

	private JigsawActivity shownCollage() throws Exception {
		final JigsawActivity jigsaw = collage.get();
		final ViewGroup content = (ViewGroup) jigsaw.findViewById(R.id.image_content);
		idleUntil(() -> find(content, MyImageView.class) != null && find(content, MyImageView.class).getWidth() > 0);
		return jigsaw;
	}

	/** The system hands intents between activities as parcels: a copy, with its extras' types checked. */
	private static Intent parcelled(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static <T> T shown(Activity a, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		return find(a.findViewById(R.id.image_content), type);
	}

	/** Taps the middle of the photo of the given colour, as the collage shows it. */
	private static void tap(FreeJigsaw v, int colour) {
		Bitmap shown = v.forShare();
		float x = 0, y = 0;
		int n = 0;
		for (int j = 0; j < shown.getHeight(); j += 2) {
			for (int i = 0; i < shown.getWidth(); i += 2) {
				if (shown.getPixel(i, j) == colour) {
					x += i;
					y += j;
					n++;
				}
			}
		}
		assertTrue(n > 0);
		x /= n;
		y /= n;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickBackground(JigsawActivity jigsaw, int index) {
		jigsaw.findViewById(R.id.marginbtn).performClick();
		((AdapterView<?>) jigsaw.findViewById(R.id.margingrid)).performItemClick(null, index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean contains(Bitmap b, int colour) {
		for (int y = 0; y < b.getHeight(); y += 3) {
			for (int x = 0; x < b.getWidth(); x += 3) {
				if (b.getPixel(x, y) == colour) {
					return true;
				}
			}
		}
		return false;
	}

	private static String names(ArrayList<?> list) {
		StringBuilder s = new StringBuilder();
		for (Object o : list) {
			s.append(new File(((JigsawFileStruct) o).getFilePath()).getName().charAt(0));
		}
		return s.toString();
	}

	@Test
	public void twoPhotosOnTemplateJointAndFreeTabsAndSaved() throws Exception {
		JigsawActivity jigsaw = openCollage(browse(new Intent(), 0, 1));
		MyImageView template = shown(jigsaw, MyImageView.class);
		int w = template.getWidth();

		// template 2-0: side by side inside the frame's border
		Bitmap out = template.forShare();
		assertEquals(Color.RED, out.getPixel(w / 4, w / 2));
		assertEquals(Color.BLUE, out.getPixel(3 * w / 4, w / 2));
		int border = out.getPixel(2, 2);
		assertFalse(border == Color.RED || border == Color.BLUE || border == Color.WHITE);

		// next template 2-1: one above the other; another background frame
		jigsaw.findViewById(R.id.scroll_right).performClick();
		assertEquals("2/4", ((TextView) jigsaw.findViewById(R.id.jigsaw_mode)).getText().toString());
		pickBackground(jigsaw, 5);
		out = template.forShare();
		assertEquals(Color.RED, out.getPixel(w / 2, w / 4));
		assertEquals(Color.BLUE, out.getPixel(w / 2, 3 * w / 4));
		assertNotEquals(border, out.getPixel(2, 2));

		// joint: stacked at full width on a tiled background, taller than wide
		jigsaw.findViewById(R.id.jointing_btn).performClick();
		JigsawView joint = shown(jigsaw, JigsawView.class);
		Bitmap strip = joint.getJigsawBitmap();
		assertTrue(strip.getHeight() > strip.getWidth());
		assertEquals(Color.RED, strip.getPixel(strip.getWidth() / 2, strip.getHeight() / 4));
		assertEquals(Color.BLUE, strip.getPixel(strip.getWidth() / 2, 3 * strip.getHeight() / 4));

		// free: both photos on the tiled background, then on a picture background
		jigsaw.findViewById(R.id.freejigsaw_btn).performClick();
		FreeJigsaw free = shown(jigsaw, FreeJigsaw.class);
		out = free.forShare();
		assertTrue(contains(out, Color.RED) && contains(out, Color.BLUE));
		int freeBg = out.getPixel(1, 1);
		pickBackground(jigsaw, 3);
		assertNotEquals(freeBg, free.forShare().getPixel(1, 1));

		// save: the composite goes to the share panel, then "save" writes it to the save folder
		jigsaw.findViewById(R.id.template_btn).performClick();
		jigsaw.findViewById(R.id.save_share).performClick();
		jigsaw.findViewById(R.id.save_ll).performClick();
		final File saveDir = new File(Util.getSavePath(jigsaw));
		idleUntil(() -> saveDir.list().length > 0);
		Bitmap saved = BitmapFactory.decodeFile(saveDir.listFiles()[0].getPath());
		assertEquals(w, saved.getWidth());
		assertEquals(Color.RED, saved.getPixel(w / 2, w / 4));

		// editing on: the joint strip, saved again, is what the second file holds
		jigsaw.findViewById(R.id.jointing_btn).performClick();
		jigsaw.findViewById(R.id.save_share).performClick();
		jigsaw.findViewById(R.id.save_ll).performClick();
		idleUntil(() -> saveDir.list().length > 1);
		File[] files = saveDir.listFiles();
		java.util.Arrays.sort(files);
		saved = BitmapFactory.decodeFile(files[1].getPath());
		assertEquals(strip.getHeight(), saved.getHeight());
	}

	@Test
	public void fourPhotosReplaceAndDeleteKeepTheListInStep() throws Exception {
		BrowserActivity browser = browse(new Intent(), 0, 1, 2, 3);
		JigsawActivity jigsaw = openCollage(browser);
		MyImageView template = shown(jigsaw, MyImageView.class);
		int w = template.getWidth();

		// template 4-0: a 2x2 grid in list order
		Bitmap out = template.forShare();
		assertEquals(Color.RED, out.getPixel(w / 4, w / 4));
		assertEquals(Color.BLUE, out.getPixel(3 * w / 4, w / 4));
		assertEquals(Color.GREEN, out.getPixel(w / 4, 3 * w / 4));
		assertEquals(Color.YELLOW, out.getPixel(3 * w / 4, 3 * w / 4));

		// a photo picked for Replace after the screen was rebuilt, as when the phone turns while the
		// picker shows, finds nothing selected: the collage stays as it was
		long t = SystemClock.uptimeMillis();
		template.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 4f, w / 4f, 0));
		template.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w / 4f, w / 4f, 0));
		jigsaw.findViewById(R.id.replace_btn).performClick();
		BrowserActivity picked = browse(shadowOf(jigsaw).getNextStartedActivityForResult().intent, 4);
		collage.recreate();
		jigsaw = shownCollage();
		ReflectionHelpers.callInstanceMethod(Activity.class, jigsaw, "onActivityResult",
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, parcelled(shadowOf(picked).getResultIntent())));
		assertEquals("abcd", names(jigsaw.array));
		assertEquals(Color.RED, shown(jigsaw, MyImageView.class).forShare().getPixel(w / 4, w / 4));

		// the last of the ten templates for four photos
		for (int i = 0; i < 9; i++) {
			jigsaw.findViewById(R.id.scroll_right).performClick();
		}
		assertEquals("10/10", ((TextView) jigsaw.findViewById(R.id.jigsaw_mode)).getText().toString());

		// free: tapping a photo raises it; Replace swaps that photo's file for the one picked
		jigsaw.findViewById(R.id.freejigsaw_btn).performClick();
		FreeJigsaw free = shown(jigsaw, FreeJigsaw.class);
		assertTrue(contains(free.forShare(), Color.YELLOW));
		tap(free, Color.RED);
		jigsaw.findViewById(R.id.replace_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(jigsaw).getNextStartedActivityForResult();
		assertTrue(pick.intent.getBooleanExtra("single", false));
		BrowserActivity single = browse(pick.intent, 4);
		assertTrue(single.isFinishing());
		shadowOf(jigsaw).receiveResult(pick.intent, Activity.RESULT_OK, parcelled(shadowOf(single).getResultIntent()));
		assertEquals("bcde", names(jigsaw.array));
		out = free.forShare();
		assertTrue(contains(out, Color.MAGENTA));
		assertFalse(contains(out, Color.RED));

		// Delete removes the tapped photo and its file entry
		tap(free, Color.YELLOW);
		jigsaw.findViewById(R.id.delete_btn).performClick();
		assertEquals(3, jigsaw.mPicNum);
		assertEquals("bce", names(jigsaw.array));
		assertFalse(contains(free.forShare(), Color.YELLOW));

		// back on the template tab the three photos take the first template for three
		jigsaw.findViewById(R.id.template_btn).performClick();
		assertEquals("1/8", ((TextView) jigsaw.findViewById(R.id.jigsaw_mode)).getText().toString());
		out = shown(jigsaw, MyImageView.class).forShare();
		assertTrue(contains(out, Color.BLUE) && contains(out, Color.GREEN) && contains(out, Color.MAGENTA));

		// back hands the list to the browser, which shows it as the selection
		jigsaw.findViewById(R.id.back).performClick();
		shadowOf(browser).receiveResult(collageRequest, Activity.RESULT_OK, parcelled(shadowOf(jigsaw).getResultIntent()));
		assertEquals(3, ((AdapterView<?>) browser.findViewById(R.id.pic_selected_list)).getAdapter().getCount());
	}
}
