/*
 * Shows a full-screen guide of three swipeable pages. The pages are inflated once in onCreate and
 * kept in _pageViews, which the pager adapter and the page listener both read. One indicator dot
 * per page is built into the indicator group, and onPageSelected moves the focused drawable to the
 * current page's dot. Leaving the guide, by the button on the last page or by releasing Back, sets
 * the first-run flag in GlobalConfig to false and finishes. The window feature and flags are set
 * before setContentView(_main), since requestWindowFeature must come before content is set.
 */
package com.tencent.qpik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qpik.R;
import com.tencent.qpik.config.GlobalConfig;

import java.util.ArrayList;

public class QpikGuideActivity extends Activity {

	private ViewPager _viewPager;
	private ViewGroup _main;
	private ViewGroup _group;
	private Button _btnExit;
	private ImageView _imageView;
	/**
	 * _imageViews holds one dot per page, with the same index as _pageViews; _imageView only keeps
	 * the last dot built in the loop.
	 */
	private ImageView[] _imageViews;

	private ArrayList<View> _pageViews;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏、全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);  	
		GlobalConfig.setContext(this);

		LayoutInflater inflater = getLayoutInflater();
		_pageViews = new ArrayList<View>();
		_pageViews.add(inflater.inflate(R.layout.user_guide_01, null));
		_pageViews.add(inflater.inflate(R.layout.user_guide_02, null));
		_pageViews.add(inflater.inflate(R.layout.user_guide_03, null));

		// The array is sized from the page count, so adding a layout to _pageViews adds a dot, but
		// onPageSelected only handles pages 0 to 2.
		_imageViews = new ImageView[_pageViews.size()];
		_main = (ViewGroup)inflater.inflate(R.layout.user_guide_main, null);
		_group = (ViewGroup)_main.findViewById(R.id.indicator_viewgroup);
		_viewPager = (ViewPager)_main.findViewById(R.id.guide_pages);
		// The exit button is looked up in the last page's layout, so user_guide_03 must contain
		// R.id.user_guide_i_see or the setOnClickListener call at the end of onCreate throws a
		// NullPointerException.
		_btnExit = (Button)_pageViews.get(_pageViews.size() - 1).findViewById(R.id.user_guide_i_see);
		
		// 得到屏幕窗口的高度
		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		// 定义一个LayoutParams
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		// 设置LayoutParams的上部外边距
		params.setMargins(0, windowHeight * 531 / 800, 0, 0);
		
		//添加界面指示器
		for( int index = 0 ; index < _pageViews.size(); index++) {
			_imageView = new ImageView(QpikGuideActivity.this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 21-pixel right margin spaces the dots apart in the indicator row.
			layoutParams.setMargins(0, 0, 21, 0);			
			_imageView.setLayoutParams(layoutParams);

			_imageViews[index] = _imageView;
			// The pager opens on page 0, so dot 0 starts with the focused drawable to match.
			if (index == 0) {
				_imageViews[index]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				_imageViews[index].setBackgroundResource(R.drawable.page_indicator);
			}
			_group.addView(_imageViews[index]);
		}
		setContentView(_main);	
		_viewPager.setAdapter(new QpikGuideAdapter());
		_viewPager.setOnPageChangeListener(new QpikGuideChangeListener());
		
		_btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the first-run flag marks the guide as done before the activity closes.
				GlobalConfig.setFirstRun(false);
				finish();
		    }
		});
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}
	private void startAnimation(){
		
	}
	@Override  
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release; the event is still passed to super after finish().
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			//--------完成引导                       
			GlobalConfig.setFirstRun(false);  
			finish();                                            
		}                                            
		return super.onKeyUp(keyCode, event);
	}
	//引导页适配器
	class QpikGuideAdapter extends android.support.v4.view.PagerAdapter {

		@Override
		public int getCount() {
			// The page count comes straight from _pageViews, so the pager and the dots stay in
			// step.
			return _pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough to match a view to its key.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removed views stay in _pageViews, so when a page comes back, instantiateItem adds the
		 * same inflated view again instead of inflating a new one.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(_pageViews.get(position));

		}
		@Override
		public void finishUpdate(View arg0) {
		}

		/**
		 * Each page is added to the pager at fill-parent size, and that view is returned as the
		 * item's key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(_pageViews.get(position),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			return _pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager has no adapter state to save, so restoreState has
			// nothing to apply.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {	
		}
	}
	//引导页监听
	class QpikGuideChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Each branch focuses the selected dot and resets all the others; for example, selecting
		 * page 1 focuses dot 1, resets dots 0 and 2, and leaves all three visible. Any page number
		 * above 2 changes nothing.
		 */
		@Override
		public void onPageSelected(int currentPage) {
			//底端页指示点
			if(currentPage == 0) {
				_imageViews[currentPage]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				for (int index = 0; index < _imageViews.length; index++) {
					if (currentPage != index) {
						_imageViews[index]
								.setBackgroundResource(R.drawable.page_indicator);
					}
					_imageViews[index].setVisibility(View.VISIBLE);
				}
			} else if( currentPage == 1) {
				_imageViews[currentPage]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				for (int index = 0; index < _imageViews.length; index++) {
					if (currentPage != index) {
						_imageViews[index]
								.setBackgroundResource(R.drawable.page_indicator);
					}
					_imageViews[index].setVisibility(View.VISIBLE);
				}
			} else if(currentPage == 2) {
				_imageViews[currentPage]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				for (int index = 0; index < _imageViews.length; index++) {
					if (currentPage != index) {
						_imageViews[index]
								.setBackgroundResource(R.drawable.page_indicator);
					}
					// On the last page every dot is hidden, so only that page's exit button shows
					// there; going back to page 1 makes them visible again.
					_imageViews[index].setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
