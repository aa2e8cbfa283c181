package com.tencent.qpik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qpik.activity.QQImageActivity;
import com.tencent.wns.WnsEngine;
import com.tencent.wns.WnsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import standin.HttpStandInServer;
import standin.MediaStoreStandIn;
import standin.WnsStandInServer;

/**
 * The host's part, which Android does for a real device: binding WnsService when the app binds it, the
 * media store, answering the photo picker and the camera. Used by the start and the tests.
 */
public class Host {

	private static ServiceController<WnsService> service;

	/**
	 * Starts the stand-in servers on loopback ports, points the app's settings at them, and registers
	 * the system's parts (the WnsService binding, the media store of the given folder, a mounted external
	 * storage with free space) before the app starts.
	 */
	public static void start(File mediaFolder) {
		HttpStandInServer.start();
		try {
			WnsEngine.getInstance().setDebugIP(new byte[] { 127, 0, 0, 1 }, WnsStandInServer.start().port);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		newService();
		System.setProperty(MediaStoreStandIn.FOLDER_SETTING, mediaFolder.getAbsolutePath());
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	/** A new WnsService, created, whose binder the app's bindService gets. */
	private static void newService() {
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(WnsService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WnsService.class),
				service.get().onBind(new Intent(app, WnsService.class)));
	}

	/**
	 * Launches the launcher as Android does: a service the app stopped is destroyed and a new one serves
	 * the next start; the service start it asks for is delivered before its binding; then 3 s pass.
	 */
	public static QQImageActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		if (shadowOf(app).getNextStoppedService() != null) {
			service.destroy();
			newService();
		}
		ActivityController<QQImageActivity> home = Robolectric.buildActivity(QQImageActivity.class).create();
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			service.withIntent(started).startCommand(0, 1);
		}
		shadowOf(app).clearStartedServices(); // the rest are its binding's
		home.start().postCreate(null).resume().visible().topActivityResumed(true);
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		return home.get();
	}

	/** The picker (ACTION_GET_CONTENT, through a chooser) answers with the Uri of the chosen file. */
	public static void answerPicker(Activity activity, Uri chosen) {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(chosen));
	}

	/** The camera (ACTION_IMAGE_CAPTURE) writes the image where it was asked to and answers OK. */
	public static void answerCamera(Activity activity, File image) throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File target = new File(out.getPath());
		if ("content".equals(out.getScheme())) {
			Cursor row = activity.getContentResolver().query(out, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			row.moveToFirst();
			target = new File(row.getString(0));
			row.close();
		}
		target.getParentFile().mkdirs();
		java.nio.file.Files.copy(image.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
	}

	/**
	 * The app's real exit: the launcher is paused, stopped and destroyed. QQImageActivity.onDestroy ends the
	 * process; inside a test run that ending is refused, while the test runner's own still ends the JVM.
	 */
	@SuppressWarnings("removal")
	public static void exit(Activity home) {
		refuseExit();
		try {
			Instrumentation system = ShadowInstrumentation.getInstrumentation();
			system.callActivityOnPause(home);
			system.callActivityOnStop(home);
			system.callActivityOnDestroy(home);
		} catch (SecurityException refusedExit) {
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** A guard that refuses (with SecurityException) an ending that the app asks for. */
	@SuppressWarnings("removal")
	private static void refuseExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement frame : new Throwable().getStackTrace()) {
					if (frame.getClassName().startsWith("com.tencent.qpik.")
							&& !frame.getClassName().startsWith(Host.class.getName())) {
						throw new SecurityException("exit " + status);
					}
				}
			}
		});
	}

	/** Lines naming each shown view: its class, id and text. */
	public static String describe(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, "", out);
		return out.toString();
	}

	private static void describe(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		out.append(indent).append(view.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id)
				.append(text).append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
