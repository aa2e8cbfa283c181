package com.tencent.qpik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.qpik.activity.QQImageActivity;
import com.tencent.qpik.activity.ShowImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.TimeUnit;

import standin.MediaStoreStandIn;

/**
 * The start: Robolectric hosts the app and launches its launcher, QQImageActivity, with the stand-in
 * servers on loopback ports and the app's settings pointing at them. It prints what the home screen
 * shows and writes a screenshot to target/home.png. With -Dimage=FILE it then presses Beauty, answers
 * the picker with that image and shows the editor the same way (target/editor.png).
 *
 *   mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dimage=photo.jpg]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String image = System.getProperty("image");
		File media = image != null ? new File(image).getAbsoluteFile().getParentFile() : new File("target/media");
		Host.start(media);

		QQImageActivity home = Host.launch();
		System.out.println("== Home screen ==\n" + Host.describe(home.getWindow().getDecorView()));
		Host.screenshot(home, new File("target/home.png"));
		System.out.println("Screenshot: target/home.png");

		if (image != null) {
			shadowOf(home).clearNextStartedActivities();
			home.findViewById(R.id.beauty).performClick();
			Host.answerPicker(home, MediaStoreStandIn.uriOf(new File(image).getAbsoluteFile()));
			Activity editor = Robolectric.buildActivity(ShowImageActivity.class,
					shadowOf(home).getNextStartedActivity()).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			System.out.println("== " + editor.getClass().getSimpleName() + " ==\n"
					+ Host.describe(editor.getWindow().getDecorView()));
			Host.screenshot(editor, new File("target/editor.png"));
			System.out.println("Screenshot: target/editor.png");
		}
	}
}
