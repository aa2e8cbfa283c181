package com.tencent.qpik.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.tencent.qpik.Host;
import com.tencent.qpik.R;
import com.tencent.qpik.activity.rotateimage.RotateImageActivity;
import com.tencent.qpik.util.Util;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.MediaStoreStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Another app hands in a photo and an output path: the edited photo comes back there, its own file stays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the VIEWs of a missing file and image first, while no editor has run in this JVM
public class InvokedByOtherAppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void editedPhotoGoesToTheOutputPathAndTheInputStays() throws Exception {
		Host.start(tmp.newFolder("media"));
		File input = tmp.newFile("in.jpg");
		FileOutputStream out = new FileOutputStream(input);
		// A blank 300x200 JPEG: only its size matters to the checks. Its bytes are kept to prove
		// the input is never rewritten.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		byte[] before = Files.readAllBytes(input.toPath());
		// The out folder does not exist yet, so saving must create it.
		File output = new File(tmp.getRoot(), "out/edited.jpg");

		Intent call = new Intent().putExtra(BaseGlorifyActivity.SPECIFIED_INPUT_DATA_FLAG, input.getPath())
				.putExtra(BaseGlorifyActivity.SPECIFIED_OUTPUT_DATA_FLAG, output.getPath());
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, call).setup().get();
		show.findViewById(R.id.rotate).performClick();
		// The rotate button starts RotateImageActivity for a result; the recorded request carries
		// the intent to build it from.
		ShadowActivity.IntentForResult request = shadowOf(show).getNextStartedActivityForResult();
		RotateImageActivity rotate = Robolectric.buildActivity(RotateImageActivity.class, request.intent)
				.setup().get();
		rotate.findViewById(R.id.rotate_right).performClick();
		rotate.findViewById(R.id.confirm).performClick();
		// Confirm can finish the rotate screen only after later looper work, hence the polling.
		waitUntilFinishing(rotate);
		// The rotate screen's result code and intent are handed back by hand, as Robolectric does
		// not deliver them.
		shadowOf(show).receiveResult(request.intent, shadowOf(rotate).getResultCode(), shadowOf(rotate).getResultIntent());

		show.findViewById(R.id.save_share).performClick();
		// With an output path given, save ends the screen with a result.
		waitUntilFinishing(show);

		assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
		assertEquals(output.getPath(),
				shadowOf(show).getResultIntent().getStringExtra(BaseGlorifyActivity.SPECIFIED_OUTPUT_DATA_FLAG));
		// Rotating right by a quarter turn swaps the sides: 300x200 becomes 200 wide and 300 high.
		assertEquals(200, Util.getBmpSize(output.getPath()).width);
		assertEquals(300, Util.getBmpSize(output.getPath()).height);
		assertArrayEquals(before, Files.readAllBytes(input.toPath()));
	}

	/** A VIEW of an image that the media store no longer holds: a toast, and the screen ends. */
	@Test
	public void aViewOfADeletedImageSaysSoAndEnds() throws Exception {
		System.setProperty(MediaStoreStandIn.FOLDER_SETTING, tmp.newFolder("media").getPath());
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		// The store starts empty, so the image with id 7 is absent.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/images/media/7"));
		// Only create is run, because the screen decides to finish while being created.
		ActivityController<ShowImageActivity> show = Robolectric.buildActivity(ShowImageActivity.class, view).create();
		assertEquals(show.get().getString(R.string.not_find_picture), ShadowToast.getTextOfLatestToast());
		assertTrue(show.get().isFinishing());
		show.destroy();
	}

	/** A VIEW of a file that is gone, before the launcher ever ran: a toast, and the screen ends. */
	@Test
	public void aViewOfAMissingFileSaysSoAndEnds() {
		// gone.jpg is never written, so the file URI points at nothing.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(tmp.getRoot(), "gone.jpg")));
		ActivityController<ShowImageActivity> show = Robolectric.buildActivity(ShowImageActivity.class, view).create();
		assertEquals(show.get().getString(R.string.not_find_picture), ShadowToast.getTextOfLatestToast());
		assertTrue(show.get().isFinishing());
		show.destroy();
	}

	/**
	 * Polls up to 200 times at 20 ms, about 4 s, and asserts nothing on timeout; the caller's
	 * later checks fail instead. The last idle runs tasks posted after finishing began.
	 */
	private static void waitUntilFinishing(Activity activity) throws InterruptedException {
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
