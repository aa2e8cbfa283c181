/*
 * Shows one loaded photo and lets the user apply one of many preset image effects, grouped under
 * three tabs; the original is shown while the image is pressed. Tapping a list item records the
 * selection for its tab and starts a thread that runs the chosen effect under mFilterLock.
 * Messages posted to filterHandler show a progress dialog, swap in the new bitmap and recycle the
 * one it replaced. mPendingFilters counts effect threads in flight. While it is nonzero, confirm
 * is refused and onDestroy leaves the source bitmap to the last thread to finish. Confirm passes
 * the current result to dealResult.
 */
package com.tencent.qpik.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tencent.qpik.R;
import com.tencent.qpik.adapter.FilterListAdapter;
import com.tencent.qpik.imagefilter.ImageFilterBW;
import com.tencent.qpik.imagefilter.ImageFilterBibble;
import com.tencent.qpik.imagefilter.ImageFilterCoffee;
import com.tencent.qpik.imagefilter.ImageFilterCrayon;
import com.tencent.qpik.imagefilter.ImageFilterCross;
import com.tencent.qpik.imagefilter.ImageFilterCurve1;
import com.tencent.qpik.imagefilter.ImageFilterDiana;
import com.tencent.qpik.imagefilter.ImageFilterDream;
import com.tencent.qpik.imagefilter.ImageFilterDusk;
import com.tencent.qpik.imagefilter.ImageFilterEnhance;
import com.tencent.qpik.imagefilter.ImageFilterFall;
import com.tencent.qpik.imagefilter.ImageFilterFilm;
import com.tencent.qpik.imagefilter.ImageFilterFishEye;
import com.tencent.qpik.imagefilter.ImageFilterGlass;
import com.tencent.qpik.imagefilter.ImageFilterGray;
import com.tencent.qpik.imagefilter.ImageFilterHDR;
import com.tencent.qpik.imagefilter.ImageFilterLake;
import com.tencent.qpik.imagefilter.ImageFilterLomo;
import com.tencent.qpik.imagefilter.ImageFilterLomoNew;
import com.tencent.qpik.imagefilter.ImageFilterMemory;
import com.tencent.qpik.imagefilter.ImageFilterMovie;
import com.tencent.qpik.imagefilter.ImageFilterNewSunShine;
import com.tencent.qpik.imagefilter.ImageFilterNuowei;
import com.tencent.qpik.imagefilter.ImageFilterOldTV;
import com.tencent.qpik.imagefilter.ImageFilterOldpic;
import com.tencent.qpik.imagefilter.ImageFilterPostCard;
import com.tencent.qpik.imagefilter.ImageFilterRetro;
import com.tencent.qpik.imagefilter.ImageFilterSnow;
import com.tencent.qpik.imagefilter.ImageFilterSumiao;
import com.tencent.qpik.imagefilter.ImageFilterTiltShift;
import com.tencent.qpik.util.DataReport;
import com.tencent.qpik.util.Util;
import com.tencent.qpik.view.HorizontalListView;
import com.tencent.qpik.view.QPickPrgsDialog;

import java.util.HashMap;
import java.util.Map;

public class FilterActivity extends BaseGlorifyActivity {
	public static final String TAG = "MainActivity";
	/**
	 * These are the tab ids. setTab styles any value other than 0 and 1 as the art tab.
	 */
	public static final int TAB_SCENE	=	0;
	public static final int TAB_NOSTALGIA = 1;
	public static final int TAB_ART = 2;

	/**
	 * These are the what codes for filterHandler, sent from effect threads.
	 */
	protected static final int MSG_SHOW_PROGRESS	= 0;
	protected static final int MSG_HIDE_PROGRESS	= 1;
	
	private ImageButton		back;
	private ImageButton		confirm;	
	private Button          sceneBtn;
	private Button			nostalgiaBtn;
	private Button			artBtn;
	private HorizontalListView			filterList;
	private FilterListAdapter 			filterListAdapter;
	
	private ImageView 				mainImage;
	/**
	 * The source image is loaded once in onCreate. Every effect reads from it, and it is shown but
	 * never replaced.
	 */
	private Bitmap					mBitmap;
	/**
	 * Holds the latest effect result. A worker thread writes it and the UI thread reads it.
	 */
	private Bitmap                  mAlteredBitmap;
	/**
	 * This lock serialises effect runs so that only one thread at a time changes mAlteredBitmap
	 * and selectId. Quick repeated taps queue their threads on it.
	 */
	private final Object            mFilterLock = new Object();
	/**
	 * Counts effect threads that have started but not yet reported back. It is incremented and
	 * decremented only on the UI thread.
	 */
	private int                     mPendingFilters;
	/**
	 * onDestroy sets this flag so that the last thread to finish knows to recycle mBitmap.
	 */
	private boolean                 mDestroyed;
	private Handler					filterHandler;
	private QPickPrgsDialog waitDialog;
	
	/**
	 * The tab currently shown starts at 0, the scene tab.
	 */
	public int	mCurTab;
    /**
     * This is the list position last applied in the current tab, or -1 when none has been applied.
     * Switching tabs resets it, so the same index in the new tab counts as a new choice.
     */
    private int selectId = -1;
    /**
     * Maps each tab to its highlighted position. Every item click clears it first, so it holds at
     * most one entry and only the tab of the last click gets its highlight back.
     */
    private Map<Integer, Integer> lastSelection = new HashMap<Integer, Integer>();
    
    private static final int RESULT_CODE = 0xffff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filterlayout);

		Bundle bundle = this.getIntent().getExtras();

	    // An image path that is already set is kept; otherwise it comes from the launching
	    // intent's image-path extra.
	    if(mImagePath==null)mImagePath = bundle.getString("image-path");
  		mBitmap = Util.getOrResizeBitmap(mImagePath, true);

		back = (ImageButton)findViewById(R.id.cancel);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		confirm = (ImageButton)findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm does nothing until a filter has produced a result, or while one is running.
				if(mAlteredBitmap != null && mPendingFilters == 0){
					DataReport.specialEffHandle();
					dealResult(mAlteredBitmap, true);
				}
			}
		});
		
		sceneBtn		= (Button)findViewById(R.id.scene_btn);
		sceneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching tabs forgets the applied position, so tapping the same index in the
				// new tab runs that tab's effect. Tapping the current tab only refreshes its
				// styling.
				if(mCurTab != TAB_SCENE) {
					mCurTab = TAB_SCENE;
					selectId = -1;
				}
				setTab(mCurTab);
			}
		});
		
		nostalgiaBtn	= (Button)findViewById(R.id.nostalgia_btn);
		nostalgiaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurTab != TAB_NOSTALGIA) {
					mCurTab = TAB_NOSTALGIA;
					selectId = -1;
				}
				setTab(mCurTab);
			}
		});
		
		artBtn			= (Button)findViewById(R.id.art_btn);
		artBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurTab != TAB_ART) {
					mCurTab = TAB_ART;
					selectId = -1;
				}
				setTab(mCurTab);
			}
		});

		filterList		= (HorizontalListView)findViewById(R.id.filter_list);
		filterListAdapter = new FilterListAdapter(this);
		filterList.setAdapter(filterListAdapter);
		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
			    // The highlight updates at once on the UI thread, before the effect has run.
			    filterListAdapter.setSelectId(position);
			    lastSelection.clear();
                lastSelection.put(mCurTab, position);
                filterListAdapter.notifyDataSetChanged();

				Util.DisplayInfo("click item:"+position);

				// filters are applied off the UI thread
				mPendingFilters++;
				new Thread(new Runnable() {
					public void run() {
						// Holding the lock keeps two taps from running effects at the same time
						// and racing on mAlteredBitmap.
						synchronized (mFilterLock) {
							onFilterItemSelected(position);	
						}
						// This runnable is posted after the effect's own progress messages, so it
						// runs after them. For example, two quick taps raise the count to 2, and
						// only the second completion brings it back to 0.
						filterHandler.post(new Runnable() {
							public void run() {
								// If the screen was destroyed while effects were running, the last
								// one to finish frees the source that onDestroy skipped.
								if (--mPendingFilters == 0 && mDestroyed && mBitmap != null) {
									mBitmap.recycle();
								}
							}
						});
					}
				}).start();
			}
		});

		mainImage = (ImageView) findViewById(R.id.image_content);
		mainImage.setImageBitmap(mBitmap);
		mainImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// show the original while pressed, the filtered image on release
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mainImage.setImageBitmap(mBitmap);
					break;
				case MotionEvent.ACTION_UP:
					if(mAlteredBitmap != null)
					    mainImage.setImageBitmap(mAlteredBitmap);
					break;
				default:
					break;
				}
				// Returning true consumes the gesture, so ACTION_UP still arrives after
				// ACTION_DOWN.
				return true;
			}
		});

        // This must run before any tap can start a thread, because those threads post to
        // filterHandler.
        initHandler();
		
		// Matches the initial mCurTab value.
		setTab(TAB_SCENE);
	}
	
		
	private void initHandler() {
		filterHandler = new Handler() {
            @Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
                    // A dialog that is still showing is replaced, so at most one is open.
                    case MSG_SHOW_PROGRESS:
                    	if(waitDialog != null && waitDialog.isShowing()){
                    		  waitDialog.dismiss();
                    		  waitDialog = null;
                    	  }
                    	  waitDialog = new QPickPrgsDialog(FilterActivity.this);
                    	  waitDialog.show();
                        break;
                       
                    case MSG_HIDE_PROGRESS:
                    	  // The new result is shown before the replaced bitmap is recycled, so the
                    	  // view never holds a recycled bitmap. msg.obj is null when nothing was
                    	  // replaced.
                    	  mainImage.setImageBitmap(mAlteredBitmap);
                    	  if (msg.obj != null) {
                    		  ((Bitmap) msg.obj).recycle();
                    	  }
                    	  if(waitDialog != null && waitDialog.isShowing()){
                    		  waitDialog.dismiss();
                    		  waitDialog = null;
                    	  }
                    	break;
                    default:
                        break;
				}
			}
		};
	}   

	/**
	 * Styles the chosen tab as selected and the other two as unselected. It then restores the
	 * highlight: the position saved for this tab if there is one, otherwise selectId.
	 */
	private void setTab(int curTab) {
		if(curTab == TAB_SCENE) {
			sceneBtn		.setBackgroundResource(R.drawable.crop_toolbar_bg);
			nostalgiaBtn	.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			artBtn			.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			sceneBtn.setTextColor(0xffffffff);
			nostalgiaBtn.setTextColor(0xff798089);
			artBtn.setTextColor(0xff798089);

		} else if(curTab == TAB_NOSTALGIA) {
			sceneBtn		.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			nostalgiaBtn	.setBackgroundResource(R.drawable.crop_toolbar_bg);
			artBtn			.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			sceneBtn.setTextColor(0xff798089);
			nostalgiaBtn.setTextColor(0xffffffff);
			artBtn.setTextColor(0xff798089);
		} else { //TAB_ART
			sceneBtn		.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			nostalgiaBtn	.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			artBtn			.setBackgroundResource(R.drawable.crop_toolbar_bg);
			sceneBtn.setTextColor(0xff798089);
			nostalgiaBtn.setTextColor(0xff798089);
			artBtn.setTextColor(0xffffffff);
		}
		
	   Integer lastSelectedId = lastSelection.get(curTab);
       if (lastSelectedId != null) {
           filterListAdapter.setSelectId(lastSelectedId);
       } else {
           filterListAdapter.setSelectId(selectId);
       }
       filterListAdapter.notifyDataSetInvalidated();
    }
	
	/**
	 * Runs on a worker thread while holding mFilterLock. If the position repeats the one already
	 * applied, the method returns early and sends no messages. Otherwise it updates selectId,
	 * requests the progress dialog, runs this tab's effect for that position on mBitmap, and sends
	 * MSG_HIDE_PROGRESS carrying the released bitmap.
	 */
	private void onFilterItemSelected(int arg) {
		Util.DisplayInfo("onFilterItemSelected arg:"+arg);   

		// The previous result is released before a new one is made and recycled on the UI thread once
		// replaced. The position last applied makes none, so its shown result is kept.
		Bitmap oldBitmap = null;
		if(selectId != arg && mAlteredBitmap != null && mAlteredBitmap.isRecycled() != true){
			oldBitmap = mAlteredBitmap;
            mAlteredBitmap = null;
		}
		
		if (mCurTab == TAB_SCENE) {
		    // Scene positions 0 to 10 each map to one effect. Any other position produces no new
		    // result, so confirm stays inert.
		    if (selectId == arg) return;
		    selectId = arg;
		    // The message is sent before the slow effect call so that the dialog is visible while
		    // the effect runs.
		    filterHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

			switch (arg) {
				case 0:{
					ImageFilterNewSunShine newSunShine = new ImageFilterNewSunShine();
					newSunShine.setContext(this);
					mAlteredBitmap = newSunShine.createImage(mBitmap);
					break;
				}
           
				case 1:{
					ImageFilterMovie movie = new ImageFilterMovie();
					movie.setContext(this);
				    mAlteredBitmap = movie.createImage(mBitmap);
				    break;
				}
				
			    case 2:{
					ImageFilterDusk dusk = new ImageFilterDusk();
					dusk.setContext(this);
					mAlteredBitmap = dusk.createImage(mBitmap);
					break;
				}
				
			    case 3:{
					ImageFilterCoffee coffee = new ImageFilterCoffee();
					coffee.setContext(this);
					mAlteredBitmap = coffee.createImage(mBitmap);
					break;
				}
			    case 4:{
					ImageFilterLake lake = new ImageFilterLake();
					lake.setContext(this);
					mAlteredBitmap = lake.createImage(mBitmap);
					break;
				}
				
			    case 5:{
					ImageFilterSnow snow = new ImageFilterSnow();
					snow.setContext(this);
					mAlteredBitmap = snow.createImage(mBitmap);
					break;
				}
				
			    case 6:{
					ImageFilterFall fall = new ImageFilterFall();
					fall.setContext(this);
					mAlteredBitmap = fall.createImage(mBitmap);
					break;
				}
				
			    case 7:{
					ImageFilterEnhance enhance = new ImageFilterEnhance();
					enhance.setContext(this);
					mAlteredBitmap = enhance.createImage(mBitmap);
					break;
				}
			    case 8:{
					ImageFilterPostCard postcard = new ImageFilterPostCard();
					postcard.setContext(this);
					mAlteredBitmap = postcard.createImage(mBitmap);
					break;
				}
				
				case 9:{
					ImageFilterBibble bibble = new ImageFilterBibble();
					bibble.setContext(this);
				    mAlteredBitmap = bibble.createImage(mBitmap);
				    break;
				}
				
			    case 10:{
					ImageFilterNuowei nuowei = new ImageFilterNuowei();
					nuowei.setContext(this);
					mAlteredBitmap = nuowei.createImage(mBitmap);
						break;
					}
			    default:
					break;
			}
		} 
		 else if(mCurTab == TAB_NOSTALGIA) {	
			// Nostalgia positions 0 to 9 each map to one effect.
			if(selectId == arg) return;
			selectId = arg;
     		filterHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			switch (arg) {
				case 0:{
					ImageFilterFilm film = new ImageFilterFilm();
					film.setContext(this);
					mAlteredBitmap = film.createImage(mBitmap);
					break;
				}
				
				case 1:{
					ImageFilterLomoNew lomo = new ImageFilterLomoNew();
					lomo.setContext(this);
					mAlteredBitmap = lomo.createImage(mBitmap);
					break;
				}
			    case 2:{
					ImageFilterCurve1 curve1 = new ImageFilterCurve1();
					curve1.setContext(this);
					mAlteredBitmap = curve1.createImage(mBitmap);
					break;
				}
				case 3:{
					ImageFilterRetro retro = new ImageFilterRetro();
					retro.setContext(this);
					mAlteredBitmap = retro.createImage(mBitmap);
					break;
				}
				case 4:{
					ImageFilterDiana diana = new ImageFilterDiana();
					diana.setContext(this);
					mAlteredBitmap = diana.createImage(mBitmap);
					break;
				}
				case 5:{
					ImageFilterMemory memory = new ImageFilterMemory();
					memory.setContext(this);
					mAlteredBitmap = memory.createImage(mBitmap);
					break;
				}		
			    case 6:{
			    	ImageFilterLomo lomo = new ImageFilterLomo();
			    	lomo.setContext(this);
			    	mAlteredBitmap = lomo.createImage(mBitmap);
					break;
				}
			    case 7:{
			    	ImageFilterGray gray = new ImageFilterGray();
			    	gray.setContext(this);
			    	mAlteredBitmap = gray.createImage(mBitmap);
					break;
				}
			    case 8:{
			    	ImageFilterOldTV oldTV = new ImageFilterOldTV();
			    	oldTV.setContext(this);
			    	mAlteredBitmap = oldTV.createImage(mBitmap);
					break;
				}
				
				case 9:{   // oldPic
					ImageFilterOldpic oldPic = new ImageFilterOldpic();
					oldPic.setContext(this);
					mAlteredBitmap = oldPic.createImage(mBitmap);
					break;
				}
				
			    default:
					break;
			}
		} 
		else if(mCurTab == TAB_ART) {	
			// Art positions 0 to 8 each map to one effect.
			if(selectId == arg) return;
			selectId = arg;
     		filterHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			switch (arg) {
			case 0:{
				ImageFilterCrayon crayon = new ImageFilterCrayon();
				crayon.setContext(this);
				mAlteredBitmap = crayon.createImage(mBitmap);
				break;
			}


			case 1:{
				ImageFilterSumiao sumiao = new ImageFilterSumiao();
				sumiao.setContext(this);
				mAlteredBitmap = sumiao.createImage(mBitmap);
				break;
			}

			case 2:{
				ImageFilterTiltShift tiltShift = new ImageFilterTiltShift();
				tiltShift.setContext(this);
				mAlteredBitmap = tiltShift.createImage(mBitmap);
				break;
			}

			case 3:{
				ImageFilterBW bw = new ImageFilterBW();
				bw.setContext(this);
				mAlteredBitmap = bw.createImage(mBitmap);
				break;
			}

			case 4:{
				ImageFilterDream dream = new ImageFilterDream();
				dream.setContext(this);
				mAlteredBitmap = dream.createImage(mBitmap);
				break;
				}

			case 5:{
				ImageFilterFishEye fishEye = new ImageFilterFishEye();
				fishEye.setContext(this);
				mAlteredBitmap = fishEye.createImage(mBitmap);
				break;
				}

			case 6:{

				ImageFilterHDR hdr = new ImageFilterHDR();
				hdr.setContext(this);
				mAlteredBitmap = hdr.createImage(mBitmap);
				break;
				}

			case 7:{
				ImageFilterCross cross = new ImageFilterCross();
				cross.setContext(this);
				mAlteredBitmap = cross.createImage(mBitmap);
				break;
				}


			case 8:{
				ImageFilterGlass glass = new ImageFilterGlass();
				glass.setContext(this);
				mAlteredBitmap = glass.createImage(mBitmap);

				break;
				}


			default:
				break;
			}
		}
		// This is sent even for positions without an effect, so a dialog that was opened always
		// closes. oldBitmap is recycled on the UI thread only after the new image is shown.
		filterHandler.obtainMessage(MSG_HIDE_PROGRESS, oldBitmap).sendToTarget();
	}

	@Override
	protected void onDestroy() {
		// Both the source and the filtered bitmap are freed when the screen is destroyed, before
		// the superclass teardown. The source waits for any running filter to finish.
		if (mBitmap != null && mPendingFilters == 0) {
			mBitmap.recycle();
		}
		// The flag is set after the check, so a thread that is still running sees it when it
		// finishes and recycles the source itself.
		mDestroyed = true;
		if (mAlteredBitmap != null) {
			mAlteredBitmap.recycle();
		}
		super.onDestroy();
	}

}
