/*
 * Drives the app through Robolectric as a user would, starting from the home screen or from an
 * outside intent, and checks the screens, results and files each path produces. setUp writes three
 * small images into a temporary folder before Host.start, so the media store the app queries holds
 * two folders: DCIM/Camera with one photo and Pictures/Holiday with two. Each test launches or
 * builds activities, clicks views, answers the picker or camera through Host, and advances the
 * main looper so posted and delayed work runs; next and open follow the chain of started
 * activities from one screen to the next.
 */
package com.tencent.qpik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qpik.activity.AboutActivity;
import com.tencent.qpik.activity.BindAccountActivity;
import com.tencent.qpik.activity.FeedbackActivity;
import com.tencent.qpik.activity.QQImageActivity;
import com.tencent.qpik.activity.QpikGuideActivity;
import com.tencent.qpik.activity.QzoneEntryActivity;
import com.tencent.qpik.activity.SettingsActivity;
import com.tencent.qpik.activity.ShowImageActivity;
import com.tencent.qpik.activity.textimage.TextImageActivity;
import com.tencent.qpik.jigsaw.BrowserActivity;
import com.tencent.qpik.jigsaw.JigsawActivity;
import com.tencent.qpik.settings.FileBrowser;
import com.tencent.qpik.util.AppBmpMgr;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import standin.MediaStoreStandIn;

/** The app from its launcher, as a user goes, with the host's parts of Host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

	/**
	 * A fresh folder for each test, so the media and output files start empty every time.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only the camera and holiday paths are kept; the third photo matters only in the folder
	 * counts.
	 */
	private File camera;
	private File holiday;

	@Before
	public void setUp() throws Exception {
		// Each photo has its own size, so a test can tell which one a screen shows: 120 wide for
		// the camera shot and 90 high for the holiday one.
		camera = photo("DCIM/Camera/one.jpg", 120, 80);
		holiday = photo("Pictures/Holiday/two.png", 90, 90);
		// A third image puts two photos in the Holiday folder, which the jigsaw test counts.
		photo("Pictures/Holiday/three.png", 60, 40);
		// Called after the photos are written, so the media folder it registers already holds
		// them.
		Host.start(tmp.getRoot());
	}

	/**
	 * Writes a solid-colour image, PNG for names ending in .png and JPEG for the rest, and returns
	 * the file.
	 */
	private File photo(String name, int width, int height) throws Exception {
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		// PNG ignores the quality value; JPEG uses 90.
		bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** The next activity that the given one started with the given class, or null. */
	private static Intent next(Activity from, Class<?> type) {
		// Takes started intents off the queue in order until one names the class; intents skipped
		// on the way are gone, so later calls see only what came after.
		for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		// null once the queue runs out, which tests assert to show that a screen was not opened.
		return null;
	}

	private static <T extends Activity> T open(Class<T> type, Intent started) {
		// Fails first if the intent targets another class, then builds the activity through its
		// full setup up to visible.
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** The photo the preview shows first. */
	private static Bitmap shown(ShowImageActivity show) {
		// Assumes the ImageView holds a BitmapDrawable; any other drawable makes the cast throw.
		return ((BitmapDrawable) ((ImageView) show.findViewById(R.id.image_content)).getDrawable()).getBitmap();
	}

	/**
	 * Advances the main looper's clock by one second, running the delayed messages due by then.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	@Test
	public void homeOpensHidesTheFlickerAndStartsTheNetworkClient() {
		// Built directly rather than through Host.launch, so the splash state is seen before the
		// looper runs: the flicker shown and the banner hidden.
		QQImageActivity home = Robolectric.buildActivity(QQImageActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.flicker).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.banner).getVisibility());
		// Three seconds of looper time are enough for the flicker to go and the service start to
		// be asked for.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

		assertEquals(View.GONE, home.findViewById(R.id.flicker).getVisibility());
		assertEquals("com.tencent.wns.WnsService",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// One binding shows the home screen binds the network service as well as starting it.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void guideAndPromotionShowOnAFirstStartOnly() {
		QQImageActivity home = Host.launch();
		// A first launch starts the guide, and the promotion dialog is the newest dialog at that
		// point.
		QpikGuideActivity guide = open(QpikGuideActivity.class, next(home, QpikGuideActivity.class));
		Dialog promotion = ShadowDialog.getLatestDialog();
		assertTrue(promotion.isShowing());
		promotion.findViewById(R.id.popup_close).performClick();
		idle();
		assertFalse(promotion.isShowing());
		guide.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		// Second launch: no guide and no new dialog, since the latest one is still the closed
		// promotion.
		QQImageActivity second = Host.launch();
		assertNull(next(second, QpikGuideActivity.class));
		assertEquals(promotion, ShadowDialog.getLatestDialog());

		// a week after it was closed, it shows again
		PreferenceManager.getDefaultSharedPreferences(home).edit()
				.putLong("prefs_pitu_last_show", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
		// Eight days back is 691,200,000 ms, past the week, so this launch makes a new dialog that
		// is showing.
		Host.launch();
		assertTrue(ShadowDialog.getLatestDialog() != promotion && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void beautyOpensThePickedPhotoAndRefusesAFileThatIsNoImage() throws Exception {
		QQImageActivity home = Host.launch();
		home.findViewById(R.id.beauty).performClick();
		// The button is disabled while the picker request is open and enabled again once the
		// answer arrives.
		assertFalse(home.findViewById(R.id.beauty).isEnabled());
		Host.answerPicker(home, MediaStoreStandIn.uriOf(camera));
		assertTrue(home.findViewById(R.id.beauty).isEnabled());
		ShowImageActivity show = open(ShowImageActivity.class, next(home, ShowImageActivity.class));
		// 120 is the camera photo's width, so the preview shows that file and not another one.
		assertEquals(120, shown(show).getWidth());

		File notes = new File(tmp.getRoot(), "notes.txt");
		// An empty text file: the app must refuse it, start no preview and show its not-found
		// toast.
		new FileOutputStream(notes).close();
		home.findViewById(R.id.beauty).performClick();
		Host.answerPicker(home, Uri.fromFile(notes));
		assertNull(next(home, ShowImageActivity.class));
		assertEquals(home.getString(R.string.not_find_picture), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photographOpensTheCameraShot() throws Exception {
		QQImageActivity home = Host.launch();
		home.findViewById(R.id.photograph).performClick();
		// Host.answerCamera copies the holiday image to the path the app asked for, so the preview
		// must be 90 high.
		Host.answerCamera(home, holiday);
		ShowImageActivity show = open(ShowImageActivity.class, next(home, ShowImageActivity.class));
		assertEquals(90, shown(show).getHeight());
	}

	@Test
	public void jigsawBrowsesTheMediaFoldersAndOpensTheCollageWithTwoPhotos() {
		QQImageActivity home = Host.launch();
		home.findViewById(R.id.jigsaw).performClick();
		BrowserActivity browser = open(BrowserActivity.class, next(home, BrowserActivity.class));
		FrameLayout base = (FrameLayout) browser.findViewById(R.id.baseview);
		AdapterView<?> folders = (AdapterView<?>) base.getChildAt(0);
		// The folder list fills in the background; up to 100 one-second idles wait until both
		// media folders appear.
		for (int i = 0; i < 100 && folders.getAdapter().getCount() < 2; i++) {
			idle();
		}
		assertEquals(2, folders.getAdapter().getCount());

		// The folder order isn't fixed, so the Holiday row is taken from which entry of
		// JigsawData.picData ends in Holiday.
		int holidayRow = com.tencent.qpik.jigsaw.JigsawData.picData.get(0).getDir().endsWith("Holiday") ? 0 : 1;
		folders.performItemClick(null, holidayRow, holidayRow);
		// Clicking a folder replaces the base view's first child with that folder's photo grid.
		AdapterView<?> photos = (AdapterView<?>) base.getChildAt(0);
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(null, 0, 0);
		photos.performItemClick(null, 1, 1);
		browser.findViewById(R.id.navbar_rightbtn).performClick();

		// The collage is started for a result, so it is read from that queue rather than through
		// next.
		Intent collage = shadowOf(browser).getNextStartedActivityForResult().intent;
		assertEquals(JigsawActivity.class.getName(), collage.getComponent().getClassName());
		assertEquals(2, ((ArrayList<?>) collage.getSerializableExtra("list")).size());
	}

	@Test
	public void settingsOpensAccountSaveFolderFeedbackAndAbout() {
		QQImageActivity home = Host.launch();
		home.findViewById(R.id.setting).performClick();
		SettingsActivity settings = open(SettingsActivity.class, next(home, SettingsActivity.class));

		// Account, feedback and about are plain starts while the save folder is started for a
		// result, so each intent is read from its own queue.
		settings.findViewById(R.id.account).performClick();
		open(BindAccountActivity.class, shadowOf(settings).getNextStartedActivity());
		settings.findViewById(R.id.path).performClick();
		open(FileBrowser.class, shadowOf(settings).getNextStartedActivityForResult().intent);
		settings.findViewById(R.id.feedback).performClick();
		open(FeedbackActivity.class, shadowOf(settings).getNextStartedActivity());
		settings.findViewById(R.id.about).performClick();
		open(AboutActivity.class, shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void qzoneGetsTheEditedPhotoPathBack() throws Exception {
		// a cancelled picker ends the entry screen
		QzoneEntryActivity cancelled = Robolectric.buildActivity(QzoneEntryActivity.class).setup().get();
		// The entry screen opens the picker during setup, so the request is already queued.
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());

		QzoneEntryActivity entry = Robolectric.buildActivity(QzoneEntryActivity.class).setup().get();
		Host.answerPicker(entry, MediaStoreStandIn.uriOf(camera));
		// The picked photo goes to the editor for a result; the test runs that editor itself and
		// hands its result back.
		ShadowActivity.IntentForResult edit = shadowOf(entry).getNextStartedActivityForResult();
		ShowImageActivity show = open(ShowImageActivity.class, edit.intent);
		show.findViewById(R.id.save_share).performClick();
		// The loop mixes 20 ms real sleeps with one-second idles until the preview finishes,
		// giving up after 100 rounds.
		for (int i = 0; i < 100 && !show.isFinishing(); i++) {
			Thread.sleep(20);
			idle();
		}
		// Results are not passed between separately built activities, so the preview's code and
		// intent are delivered to the entry screen by hand.
		shadowOf(entry).receiveResult(edit.intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());

		assertTrue(entry.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		String path = shadowOf(entry).getResultIntent().getStringExtra("image_path");
		// The returned path must name a non-empty file, showing the edit was written.
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void aViewIntentOfAnImageOpensThePreview() {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(MediaStoreStandIn.uriOf(holiday), "image/*");
		// Checks the manifest routes an image view intent to the preview before building it.
		assertEquals(ShowImageActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, view).setup().get();
		assertNotNull(shown(show));
		// 90 matches the holiday image's width.
		assertEquals(90, shown(show).getWidth());
	}

	@Test
	public void theTextEditorFindsRoomOnTheStorage() {
		AppBmpMgr.getInstance().init(); // the home screen does this when the app starts
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class,
				new Intent().putExtra("image_path", camera.getPath())).setup().get();
		show.findViewById(R.id.text).performClick();
		open(TextImageActivity.class, shadowOf(show).getNextStartedActivityForResult().intent);
		// No toast means the editor found enough free storage; Host.start registered the external
		// storage as mounted with free blocks.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAppAskingForACollageGetsItAtItsOutputPath() throws Exception {
		File output = new File(tmp.getRoot(), "out/collage.jpg");
		// A request from another app: two input paths and an output path, which the browser takes
		// without any photo being picked.
		Intent ask = new Intent("com.tencent.qpik.COLLEGE")
				.putExtra("specified_input_image_paths", new String[] { camera.getPath(), holiday.getPath() })
				.putExtra("specified_output_image_path", output.getPath());
		assertEquals(BrowserActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(ask, 0).activityInfo.name);
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, ask).setup().get();
		browser.findViewById(R.id.navbar_rightbtn).performClick();
		ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
		JigsawActivity collage = open(JigsawActivity.class, request.intent);
		// Waits up to 100 rounds for the collage to show its save button.
		for (int i = 0; i < 100 && !collage.findViewById(R.id.save_share).isShown(); i++) {
			Thread.sleep(20);
			idle();
		}
		collage.findViewById(R.id.save_share).performClick();
		// Saving may take longer, so this loop allows up to 200 rounds.
		for (int i = 0; i < 200 && !collage.isFinishing(); i++) {
			Thread.sleep(20);
			idle();
		}
		// As in the Qzone test, the collage's result is handed back to the browser by hand.
		shadowOf(browser).receiveResult(request.intent, shadowOf(collage).getResultCode(),
				shadowOf(collage).getResultIntent());

		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		// The output path comes back unchanged, and the file there must hold data.
		assertEquals(output.getPath(), shadowOf(browser).getResultIntent().getStringExtra("specified_output_image_path"));
		assertTrue(output.length() > 0);
	}
}
