/*
 * Drives HorizontalListView through Robolectric as a 300x100 list fed by items 100 pixels wide, so
 * three items fill the width. Touches are sent as real MotionEvents, and the main looper is idled
 * after each one so that layout and posted scroll work run. Scrolling and data changes are checked
 * by which item a tap reaches and by how many children are laid out. count is mutable so that the
 * adapter can shrink and grow during the test.
 */
package com.tencent.qpik.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scrolling, taps and data-set changes of the horizontal list under the filter, frame and text bars. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

	private int count = 20;
	/**
	 * Stays -1 until the click listener records a position.
	 */
	private int clicked = -1;

	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
			// Each item has a fixed width of 100, so a list 300 wide holds three children.
			v.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
			v.setText("item" + position);
			return v;
		}
	};

	/**
	 * All events of one gesture share the same down time; idling after each event lets posted
	 * layout and scroller steps run before the next one.
	 */
	private void touch(HorizontalListView list, int action, float x, long down) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 50, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(HorizontalListView list, float x) {
		long down = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, x, down);
		touch(list, MotionEvent.ACTION_UP, x, down);
	}

	@Test
	public void scrollsTapsAndFollowsTheData() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final HorizontalListView list = new HorizontalListView(activity, null);
		FrameLayout root = new FrameLayout(activity);
		root.addView(list, new FrameLayout.LayoutParams(300, 100));
		activity.setContentView(root);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked = position;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getChildCount());

		// x = 150 lies in the second item, which spans 100 to 199, so the position is 1.
		tap(list, 150);
		assertEquals(1, clicked);

		long down = SystemClock.uptimeMillis();
		// A leftward drag from 280 to 30, that is 250 pixels.
		touch(list, MotionEvent.ACTION_DOWN, 280, down);
		touch(list, MotionEvent.ACTION_MOVE, 150, down);
		touch(list, MotionEvent.ACTION_MOVE, 30, down);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // held still: no fling
		touch(list, MotionEvent.ACTION_MOVE, 30, down);
		touch(list, MotionEvent.ACTION_UP, 30, down);
		// After the drag of roughly 250 pixels, x = 10 lands near content x 260, inside item 2,
		// which spans 200 to 299.
		tap(list, 10);
		assertEquals(2, clicked);

		count = 2; // fewer items than fit: back to the start
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		// Both items fit, so only two children are laid out.
		assertEquals(2, list.getChildCount());
		// x = 10 reaches item 0 again, which shows that the scroll went back to the start.
		tap(list, 10);
		assertEquals(0, clicked);

		count = 20;
		// After growing back and invalidating, the list lays out three children again, beginning
		// from item 0.
		adapter.notifyDataSetInvalidated();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getChildCount());
		assertEquals("item0", ((TextView) list.getChildAt(0)).getText().toString());
	}
}
