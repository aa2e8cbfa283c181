package com.tencent.qpik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.tencent.qpik.R;
import com.tencent.qpik.util.AppBmpMgr;
import com.tencent.qpik.util.DataReport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The editors as ShowImageActivity opens them: each gets a 200x100 photo (left half red, right
 * half blue), and what it returns becomes the next step that ShowImageActivity shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ShowImageActivity show;

	/** What an editor's test does on the editor's screen before it is closed. */
	private interface Action {
		void on(Activity editor) throws Exception;
	}

	@Before
	public void openPhoto() throws Exception {
		Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		for (int x = 100; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				photo.setPixel(x, y, Color.BLUE);
			}
		}
		File file = tmp.newFile("photo.png");
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// the home screen does this when the app starts
		AppBmpMgr.getInstance().init();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class);
		intent.putExtra("image_path", file.getPath());
		show = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
	}

	/**
	 * Clicks the editor's button on ShowImageActivity, runs the started editor, does the action
	 * there, clicks its closing button and hands the result back. Returns the result code.
	 */
	private int edit(int tool, Action action, int closeButton) throws Exception {
		show.findViewById(tool).performClick();
		Intent request = shadowOf(show).getNextStartedActivityForResult().intent;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type =
				(Class<? extends Activity>) Class.forName(request.getComponent().getClassName());
		Activity editor = Robolectric.buildActivity(type, request).setup().get();
		action.on(editor);
		editor.findViewById(closeButton).performClick();
		// the result is saved on a worker thread, which then finishes the editor
		for (int i = 0; i < 250 && !editor.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity result = shadowOf(editor);
		shadowOf(show).receiveResult(request, result.getResultCode(), result.getResultIntent());
		return result.getResultCode();
	}

	private Bitmap shown() {
		ImageView image = (ImageView) show.findViewById(R.id.image_content);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Drags on a view that shows the 200x100 photo fitted in it; points are photo pixels. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		float s = Math.min(v.getWidth() / 200f, v.getHeight() / 100f);
		float dx = (v.getWidth() - 200 * s) / 2;
		float dy = (v.getHeight() - 100 * s) / 2;
		touch(v, MotionEvent.ACTION_DOWN, dx + x0 * s, dy + y0 * s);
		touch(v, MotionEvent.ACTION_MOVE, dx + (x0 + x1) / 2 * s, dy + (y0 + y1) / 2 * s);
		touch(v, MotionEvent.ACTION_MOVE, dx + x1 * s, dy + y1 * s);
		touch(v, MotionEvent.ACTION_UP, dx + x1 * s, dy + y1 * s);
	}

	@Test
	public void cropKeepsTheChosenRatioWhileTheRectangleMovesAndResizes() throws Exception {
		int cuts = DataReport.getCut();
		int code = edit(R.id.cut, new Action() {
			public void on(Activity editor) {
				// 1:1 gives the middle 100x100 square; it is dragged to the left edge, then its
				// bottom right corner is pulled in by 40 across and 20 down
				((AdapterView<?>) editor.findViewById(R.id.crop_style_list)).performItemClick(null, 1, 1);
				View crop = editor.findViewById(R.id.image_content);
				drag(crop, 100, 50, 40, 50);
				drag(crop, 100, 100, 60, 120);
			}
		}, R.id.confirm);

		assertEquals(Activity.RESULT_OK, code);
		assertEquals(cuts + 1, DataReport.getCut());
		Bitmap cropped = shown();
		assertEquals(60, cropped.getWidth());
		assertEquals(60, cropped.getHeight());
		assertEquals(Color.RED, cropped.getPixel(59, 59));

		// previous and next walk the history
		show.findViewById(R.id.previous_one).performClick();
		assertEquals(200, shown().getWidth());
		assertFalse(AppBmpMgr.getInstance().canBackward());
		show.findViewById(R.id.next_one).performClick();
		assertEquals(60, shown().getWidth());
	}

	@Test
	public void rotateTurnsLeftAndFlips() throws Exception {
		int rotations = DataReport.getRotate();
		int code = edit(R.id.rotate, new Action() {
			public void on(Activity editor) {
				// turning left brings the blue right half to the top; flipping down puts it back
				// at the bottom
				editor.findViewById(R.id.rotate_left).performClick();
				editor.findViewById(R.id.flip_vertical).performClick();
			}
		}, R.id.confirm);

		assertEquals(Activity.RESULT_OK, code);
		assertEquals(rotations + 1, DataReport.getRotate());
		Bitmap rotated = shown();
		assertEquals(100, rotated.getWidth());
		assertEquals(200, rotated.getHeight());
		assertEquals(Color.RED, rotated.getPixel(50, 10));
		assertEquals(Color.BLUE, rotated.getPixel(50, 190));
	}

	@Test
	public void doodleDrawsTheChosenColourOntoThePhotoAtItsSize() throws Exception {
		int doodles = DataReport.getDoodleOpt();
		int code = edit(R.id.doodle, new Action() {
			public void on(Activity editor) {
				editor.findViewById(R.id.doodle_green).performClick();
				drag(editor.findViewById(R.id.image_content), 20, 50, 180, 50);
			}
		}, R.id.confirm);

		assertEquals(Activity.RESULT_OK, code);
		assertEquals(doodles + 1, DataReport.getDoodleOpt());
		Bitmap doodled = shown();
		assertEquals(200, doodled.getWidth());
		assertEquals(100, doodled.getHeight());
		assertEquals(Color.GREEN, doodled.getPixel(100, 50));
		assertEquals(Color.RED, doodled.getPixel(50, 10));
	}

	@Test
	public void toneBrightensThePhoto() throws Exception {
		int code = edit(R.id.tone, new Action() {
			public void on(Activity editor) {
				((SeekBar) editor.findViewById(R.id.seekBar_bright)).setProgress(100);
			}
		}, R.id.save);

		assertEquals(Activity.RESULT_OK, code);
		Bitmap toned = shown();
		assertEquals(200, toned.getWidth());
		int red = toned.getPixel(50, 50);
		assertEquals(255, Color.red(red));
		assertNotEquals(0, Color.green(red));
	}

	@Test
	public void textBubbleIsAddedOnThePhoto() throws Exception {
		int code = edit(R.id.text, new Action() {
			public void on(Activity editor) {
				((AdapterView<?>) editor.findViewById(R.id.text_bubble_list)).performItemClick(null, 1, 1);
			}
		}, R.id.save);

		assertEquals(Activity.RESULT_OK, code);
		Bitmap text = shown();
		// saved at the size it is edited at, which keeps the photo's shape
		assertEquals(2f, (float) text.getWidth() / text.getHeight(), 0.05f);
		assertEquals(Color.RED, text.getPixel(2, 2));
		assertNotEquals(Color.RED, text.getPixel(text.getWidth() / 2 - 1, text.getHeight() / 2));
	}

	@Test
	public void cancelLeavesThePhoto() throws Exception {
		int code = edit(R.id.rotate, new Action() {
			public void on(Activity editor) {
				editor.findViewById(R.id.rotate_right).performClick();
			}
		}, R.id.cancel);

		assertEquals(Activity.RESULT_CANCELED, code);
		assertEquals(200, shown().getWidth());
		assertFalse(AppBmpMgr.getInstance().canBackward());
	}
}
