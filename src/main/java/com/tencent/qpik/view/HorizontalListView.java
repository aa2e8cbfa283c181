/*
 * Shows adapter items in one row and scrolls them sideways. onLayout does most of the work: it
 * measures and caches each item's width, works out the scroll range, clamps the offset, attaches
 * only the items that overlap the viewport, and sends the rest to a recycle pool. Gestures only
 * change mScrollX or start the Scroller, then request a layout. While a fling runs, each layout
 * posts mScrollRunner, which requests the next layout. Adapter changes set mDataChanged, so the
 * next layout binds and measures everything again.
 */
package com.tencent.qpik.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list laid out left to right that scrolls horizontally by drag and fling. Only the items in
 * view are attached; the others are recycled as convert views. A tap fires the item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Detached views that obtainView hands to the adapter as convert views; poll gives null when
	 * the pool is empty, so the adapter builds a new view.
	 */
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	/** Attached children by adapter position. */
	private SparseArray<View> mShown = new SparseArray<View>();
	/** Measured width of each item; -1 when not yet known. */
	private int[] mItemWidths = new int[0];
	/**
	 * Pixel offset of the viewport into the row. Drags can push it out of range; onLayout clamps
	 * it to 0..mMaxScrollX.
	 */
	private int mScrollX = 0;
	/**
	 * Total item width minus the inner width, never below 0. onLayout computes it, and flings use
	 * it as their upper bound.
	 */
	private int mMaxScrollX = 0;
	private int mSelectedPosition = INVALID_POSITION;
	private boolean mDataChanged = false;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A change keeps the scroll position; an invalidation (below) goes back to the start
			// through reset.
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
			invalidate();
		}
	};

	/**
	 * Each run requests a layout, and that layout reads the next Scroller position. If the fling
	 * is still unfinished, the layout posts this runner again, which drives the fling animation.
	 */
	private final Runnable mScrollRunner = new Runnable() {
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any fling so the finger takes over at the current offset; returning true
				// lets the detector see the rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which advances the content;
				// the sum is clamped at the next layout.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward swipe (negative velocityX) must increase
				// the offset.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children are laid out in this view's coordinates, so the touch point is compared
				// with their bounds directly.
				for (int i = 0; i < mShown.size(); i++) {
					View child = mShown.valueAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						int position = mShown.keyAt(i);
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		// Null when the selected position is not attached, including INVALID_POSITION.
		return mShown.get(mSelectedPosition);
	}

	/** Selects the item and scrolls it to the left edge. */
	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
		mScroller.forceFinished(true);
		mScrollX = 0;
		// Sums the widths before position, counting unmeasured (-1) as 0. Widths 100, 120, 80 and
		// position 2 give 220. Before the first layout the array is empty, so the offset stays 0.
		for (int i = 0; i < position && i < mItemWidths.length; i++) {
			mScrollX += Math.max(0, mItemWidths[i]);
		}
		requestLayout();
	}

	/** Back to the start with every child rebuilt. */
	private void reset() {
		mScroller.forceFinished(true);
		mScrollX = 0;
		mDataChanged = true;
		mRecycled.clear();
		mShown.clear();
		// The InLayout variant removes views without requesting another layout.
		removeAllViewsInLayout();
		mItemWidths = new int[0];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// If the height is not exact, it comes from item 0 measured without limits, plus padding.
		// That view then goes to the pool for reuse.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getCount() > 0) {
			View child = obtainView(0);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mRecycled.add(child);
			int h = resolveSize(child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(), h);
		}
	}

	private View obtainView(int position) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		// measureItem reads these params, so every item needs some; the default is natural width
		// and full height.
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return child;
	}

	private void measureItem(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// Inner height. It is 0 before the first layout, because getHeight is still 0.
		int h = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
		// A positive width is exact, otherwise the item takes its natural width. For height:
		// positive is exact, MATCH_PARENT is the exact inner height, and anything else is at most
		// the inner height.
		int ws = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int hs = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(h, lp.height == ViewGroup.LayoutParams.MATCH_PARENT
						? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		child.measure(ws, hs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		if (mDataChanged || changed) {
			// Every child is bound again and every width measured again.
			for (int i = 0; i < mShown.size(); i++) {
				// Attached children are pooled before removal, so rebinding reuses them as convert
				// views.
				mRecycled.add(mShown.valueAt(i));
			}
			mShown.clear();
			removeAllViewsInLayout();
			mItemWidths = new int[count];
			for (int i = 0; i < count; i++) {
				mItemWidths[i] = -1;
			}
			mDataChanged = false;
		}

		int total = 0;
		// Every unmeasured item is bound and measured here, even if it is off screen, so each data
		// change costs one adapter bind per item.
		for (int i = 0; i < count; i++) {
			if (mItemWidths[i] < 0) {
				View child = obtainView(i);
				measureItem(child);
				mItemWidths[i] = child.getMeasuredWidth();
				mRecycled.add(child);
			}
			total += mItemWidths[i];
		}
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Widths summing to 1000 in a 300-pixel inner width give a maximum of 700.
		mMaxScrollX = Math.max(0, total - viewWidth);

		// While a fling runs, this advances it, and its position replaces the drag offset.
		if (mScroller.computeScrollOffset()) {
			mScrollX = mScroller.getCurrX();
		}
		mScrollX = Math.max(0, Math.min(mScrollX, mMaxScrollX));

		SparseArray<View> shown = new SparseArray<View>();
		int x = 0;
		for (int i = 0; i < count; i++) {
			int w = mItemWidths[i];
			// Visible if the item overlaps [mScrollX, mScrollX + viewWidth). With offset 250 and
			// width 300, an item at x 200 that is 100 wide is visible and placed 50 pixels left of
			// the padding.
			if (x + w > mScrollX && x < mScrollX + viewWidth) {
				// Reused children are removed from mShown, so only children that scrolled out are
				// left in it.
				View child = mShown.get(i);
				if (child == null) {
					child = obtainView(i);
					// true suppresses a layout request from inside layout; new children are
					// measured once attached.
					addViewInLayout(child, -1, child.getLayoutParams(), true);
					measureItem(child);
				} else {
					mShown.remove(i);
				}
				int l = getPaddingLeft() + x - mScrollX;
				child.layout(l, getPaddingTop(), l + child.getMeasuredWidth(),
						getPaddingTop() + child.getMeasuredHeight());
				shown.put(i, child);
			}
			x += w;
		}
		// Whatever is still in mShown is off screen now; it is detached and pooled.
		for (int i = 0; i < mShown.size(); i++) {
			View gone = mShown.valueAt(i);
			removeViewInLayout(gone);
			mRecycled.add(gone);
		}
		mShown = shown;
		invalidate();

		if (!mScroller.isFinished()) {
			post(mScrollRunner);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child consumed it, so a drag that starts on an
		// item still scrolls.
		return mGesture.onTouchEvent(ev) || handled;
	}
}
