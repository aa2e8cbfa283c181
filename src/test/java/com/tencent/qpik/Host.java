package com.tencent.qpik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.wns.WnsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import standin.MediaStoreStandIn;

/**
 * The host's part, which Android does for a real device: binding WnsService when the app binds it, the
 * media store, answering the photo picker and the camera. Used by the start and the tests.
 */
public class Host {

	/** Registers the system's parts before the app starts. */
	public static void start(File mediaFolder) {
		standin.HttpStandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		WnsService service = Robolectric.setupService(WnsService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WnsService.class),
				service.onBind(new Intent(app, WnsService.class)));
		System.setProperty(MediaStoreStandIn.FOLDER_SETTING, mediaFolder.getAbsolutePath());
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	/** The picker (ACTION_GET_CONTENT, through a chooser) answers with the media store's Uri of the image. */
	public static void answerPicker(Activity activity, File image) {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(MediaStoreStandIn.uriOf(image)));
	}

	/** The camera (ACTION_IMAGE_CAPTURE) writes the image to the file it was given and answers OK. */
	public static void answerCamera(Activity activity, File image) throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		android.net.Uri out = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		File target = new File(out.getPath());
		target.getParentFile().mkdirs();
		java.nio.file.Files.copy(image.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
	}

	/** QQImageActivity.onDestroy ends the process; inside a test run, that ending is refused by this guard. */
	@SuppressWarnings("removal")
	public static void refuseExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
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
