package com.tencent.qpik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qpik.Host;
import com.tencent.qpik.R;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.WnsEngine;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.HttpStandInServer;
import standin.WnsStandInServer;

/** QQ binding, sign-in again at the next start, and the QZone and Tencent Weibo shares, from the app's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QQAccountTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private WnsStandInServer server;
	private SharedPreferences prefs;
	private QQImageActivity home;

	@Before
	public void setUp() throws Exception {
		Host.start(tmp.getRoot());
		server = WnsStandInServer.start();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Kept so the restart test can pass it to Host.exit.
		home = Host.launch();
	}

	/** Idles the main looper until the condition holds, at most 60 s. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// 1200 tries of 50 ms give 60 s. The condition is checked right after idling, so work
		// already queued can satisfy it without any sleep.
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	private static <T extends Activity> T open(Class<T> type, Intent started) {
		// A different screen started here fails at once, rather than later at a view lookup or
		// cast.
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** The message of the dialog on show; an error dialog is closed once read. */
	private static String dialogText() {
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown or the latest one is closed.
		if (shown == null || !shown.isShowing()) {
			return null;
		}
		if (!(shown instanceof ProgressDialog)) {
			// A progress dialog is left open; other dialogs are closed so a later read does not
			// return the same message again.
			shown.dismiss();
		}
		return String.valueOf(shadowOf(shown).getMessage());
	}

	/** Fills the login form and presses login; returns the message of the dialog it shows at once. */
	private static String submit(BindQQActivity form, String uin, String password) {
		((EditText) form.findViewById(R.id.account_edit_text)).setText(uin);
		((EditText) form.findViewById(R.id.passwd_edit_text)).setText(password);
		form.findViewById(R.id.login_btn).performClick();
		// Right after the click this is either a validation message or the wait dialog's text.
		return dialogText();
	}

	private static void awaitFinish(Activity activity) throws Exception {
		await(() -> activity.isFinishing());
	}

	private void awaitLoggedOff(long uin) throws Exception {
		// Requires both the client's state and the server's record of the user, so neither side
		// alone satisfies it.
		await(() -> WnsEngine.getInstance().getLoginState() == 2 && server.users.get(uin).loggedOff);
	}

	@Test
	public void bindingSignsInWrongPasswordFailsFormRefusesBadInputUnbindingSignsOut() throws Exception {
		ActivityController<BindAccountActivity> accounts = Robolectric.buildActivity(BindAccountActivity.class).setup();
		TextView row = (TextView) accounts.get().findViewById(R.id.bind_qq_account_tail);
		assertEquals(accounts.get().getString(R.string.bind_account_notbound), row.getText().toString());
		accounts.get().findViewById(R.id.bind_qq_account).performClick();
		BindQQActivity form = open(BindQQActivity.class, shadowOf(accounts.get()).getNextStartedActivity());
		// Pausing while the form is on top and resuming later makes the accounts screen refresh
		// its QQ row.
		accounts.pause();

		assertEquals(form.getString(R.string.need_qq_account), submit(form, "", "secret"));
		assertEquals(form.getString(R.string.need_qq_pwd), submit(form, "20001", ""));
		assertEquals(form.getString(R.string.account_not_exist), submit(form, "2000a1", "secret"));
		// Empty account, empty password and a non-numeric account are all refused without reaching
		// the server, which still has no user 20001.
		assertFalse(server.users.containsKey(20001L));

		assertEquals(form.getString(R.string.wait_dlg_waiting), submit(form, "20001", "secret"));
		awaitFinish(form);
		// A completed bind stores the account number and the authorized flag in the default
		// preferences.
		assertEquals("20001", prefs.getString("tencent_uin", null));
		assertTrue(prefs.getBoolean("tencent_qq_authorized", false));
		assertFalse(server.users.get(20001L).loggedOff);
		accounts.resume();
		assertEquals("20001", row.getText().toString());

		// the bound screen offers unbinding, which signs out
		accounts.get().findViewById(R.id.bind_qq_account).performClick();
		BindQQActivity bound = open(BindQQActivity.class, shadowOf(accounts.get()).getNextStartedActivity());
		accounts.pause();
		assertTrue(((TextView) bound.findViewById(R.id.bound_screenname)).getText().toString().endsWith("20001"));
		bound.findViewById(R.id.logout_btn).performClick();
		// The bound screen finishes on the click itself; the sign-out is awaited separately.
		assertTrue(bound.isFinishing());
		awaitLoggedOff(20001L);
		accounts.resume();
		assertEquals(accounts.get().getString(R.string.bind_account_notbound), row.getText().toString());

		// a wrong password for the held account shows the failure and keeps the form
		accounts.get().findViewById(R.id.bind_qq_account).performClick();
		BindQQActivity again = open(BindQQActivity.class, shadowOf(accounts.get()).getNextStartedActivity());
		// A wrong password still shows the wait dialog first; the failure message arrives later.
		assertEquals(again.getString(R.string.wait_dlg_waiting), submit(again, "20001", "wrong"));
		String failure = again.getString(R.string.account_or_pwd_incorrect);
		await(() -> failure.equals(dialogText()));
		// The failed sign-in leaves the user logged off on the server and the authorized flag
		// false.
		assertTrue(server.users.get(20001L).loggedOff);
		assertFalse(again.isFinishing());
		assertFalse(prefs.getBoolean("tencent_qq_authorized", false));
	}

	@Test
	public void theNextStartSignsInAgainByItselfAndTheShareThenPosts() throws Exception {
		// The form is built directly here, without the accounts screen.
		BindQQActivity form = Robolectric.buildActivity(BindQQActivity.class).setup().get();
		submit(form, "20002", "secret");
		awaitFinish(form);
		// the app's exit logs off and stops the network client; the flag and the tickets stay stored
		Host.exit(home);
		await(() -> WnsEngine.getInstance().getLoginState() == 2);

		// the service's own thread starts late: the stored ticket's sign-in answers before it runs
		ServiceManager manager = ServiceManager.Instance();
		// Launch runs inside the block, and the sleep keeps the manager's lock held for at least
		// another second. Any thread that synchronizes on the manager waits until then.
		synchronized (manager) {
			Host.launch();
			Thread.sleep(1000);
		}
		// State 0 for 20002, reached with no form filled in, shows the stored ticket signed the
		// user in.
		await(() -> WnsEngine.getInstance().getLoginState() == 0);
		assertEquals("20002", WnsEngine.getInstance().getLastLoginUserInfo().getUin());
		HttpStandInServer.start();
		ShowImageActivity show = shareScreen();
		show.findViewById(R.id.qzone_ll).performClick();
		share(open(ShareEditActivity.class, shadowOf(show).getNextStartedActivity()), "after the restart");
		WnsStandInServer.Post post = server.posts.get(server.posts.size() - 1);
		assertEquals(20002L, post.uin);
		assertEquals("after the restart", post.text);
	}

	/** The editor's share bar for a new photo. */
	private ShowImageActivity shareScreen() throws Exception {
		// createTempFile gives each call its own name, so repeated calls in one test do not
		// overwrite each other.
		File photo = File.createTempFile("share", ".jpg", tmp.getRoot());
		Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class,
				new Intent().putExtra("image_path", photo.getPath())).setup().get();
		// Without an output path, save_share leaves the screen open with its share bar, whose
		// platform buttons the tests then click.
		show.findViewById(R.id.save_share).performClick();
		return show;
	}

	/** Writes the text in the share editor, sends it and waits for the screen to end. */
	private static void share(ShareEditActivity edit, String text) throws Exception {
		((EditText) edit.findViewById(R.id.content)).setText(text);
		edit.findViewById(R.id.sharebtn).performClick();
		awaitFinish(edit);
	}

	@Test
	public void sharingSignsInThenPostsToQzoneAndTencentWeibo() throws Exception {
		ShowImageActivity show = shareScreen();

		// not bound: the QZone button goes through sign-in to the share editor
		show.findViewById(R.id.qzone_ll).performClick();
		// No account is bound yet, so the QZone button starts the login form.
		BindQQActivity form = open(BindQQActivity.class, shadowOf(show).getNextStartedActivity());
		submit(form, "20003", "secret");
		awaitFinish(form);
		// After the sign-in, the form, not the photo screen, starts the share editor.
		ShareEditActivity edit = open(ShareEditActivity.class, shadowOf(form).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.content)).setText("to qzone");
		HttpStandInServer http = HttpStandInServer.start();
		http.down = true; // the photo upload fails, then the publish is refused: each time the screen stays, without its wait dialog
		edit.findViewById(R.id.sharebtn).performClick();
		await(() -> show.getString(R.string.toast_send_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
		http.down = false;
		// Clearing the toasts makes the next wait need a new failure toast rather than the one
		// already shown.
		ShadowToast.reset();
		server.publishCode = 1;
		edit.findViewById(R.id.sharebtn).performClick();
		await(() -> show.getString(R.string.toast_send_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
		server.publishCode = 0;
		share(edit, "to qzone");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		WnsStandInServer.Post post = server.posts.get(server.posts.size() - 1);
		assertEquals(20003L, post.uin);
		assertEquals("to qzone", post.text);
		HttpStandInServer.Post upload = http.posts.get(http.posts.size() - 1);
		assertEquals("qzone", upload.service);
		assertEquals("20003", upload.user);
		// The post names the uploaded photo as photo-N, N being the HTTP server's post count after
		// the upload.
		assertTrue(post.photo.contains(",photo-" + http.posts.size() + ","));
		// The uploaded bytes must decode as an image.
		assertNotNull(BitmapFactory.decodeByteArray(upload.photo, 0, upload.photo.length));

		// bound now: Tencent Weibo opens the share editor at once and posts with the user's cookie
		show.findViewById(R.id.weibo_tencent_ll).performClick();
		// Bound by now, so the button opens the editor straight away with no form.
		share(open(ShareEditActivity.class, shadowOf(show).getNextStartedActivity()), "to weibo");
		HttpStandInServer.Post weibo = http.posts.get(http.posts.size() - 1);
		assertEquals("tweibo", weibo.service);
		assertEquals("20003", weibo.user);
		assertEquals("to weibo", weibo.text);
		assertNotNull(BitmapFactory.decodeByteArray(weibo.photo, 0, weibo.photo.length));
	}
}
