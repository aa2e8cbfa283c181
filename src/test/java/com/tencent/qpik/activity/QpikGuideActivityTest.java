/*
 * A Robolectric test of the guide screen. After clearing first_run, it pages the ViewPager to its
 * second and then third page. It checks that the first indicator dot stays visible on the second
 * page and turns invisible on the third. Pressing the button on the last page must then finish the
 * screen and clear the first-run flag.
 */
package com.tencent.qpik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qpik.R;
import com.tencent.qpik.config.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Paging the guide to its end and pressing its button clears the first-run flag. */
@RunWith(RobolectricTestRunner.class)
public class QpikGuideActivityTest {

	@Test
	public void pagingThroughTheGuideClearsTheFirstRunFlag() throws Exception {
		GlobalConfig.setContext(RuntimeEnvironment.getApplication());
		GlobalConfig.removeValue("first_run"); // a fresh install, whatever earlier tests stored
		QpikGuideActivity guide = Robolectric.buildActivity(QpikGuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pages);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.indicator_viewgroup);
		pager.setCurrentItem(1);
		assertEquals(View.VISIBLE, dots.getChildAt(0).getVisibility());
		pager.setCurrentItem(2);
		// Idles the main looper before reading the dot, so any work posted by the page change has
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, dots.getChildAt(0).getVisibility());
		assertTrue(GlobalConfig.isFirstRun());

		// The button lives inside a page view, so it is found through the pager.
		pager.findViewById(R.id.user_guide_i_see).performClick();
		assertTrue(guide.isFinishing());
		assertFalse(GlobalConfig.isFirstRun());
	}
}
