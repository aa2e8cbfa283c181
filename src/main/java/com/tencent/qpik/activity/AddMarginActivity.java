/*
 * Lets the user apply a margin style to an image and confirm the result. A horizontal list shows
 * styles under two tabs, "simple" and "scene". A tap on a list item queues a render on a single
 * worker thread. The worker builds the new bitmap with AlteredImage and tells the UI-thread
 * handler to show progress before the render and to swap in the result after it. Confirm passes
 * the latest result to dealResult in BaseGlorifyActivity, which saves it or returns it to the
 * calling app.
 */
package com.tencent.qpik.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tencent.qpik.R;
import com.tencent.qpik.adapter.AddMarginListAdapter;
import com.tencent.qpik.util.AlteredImage;
import com.tencent.qpik.util.DataReport;
import com.tencent.qpik.util.Util;
import com.tencent.qpik.view.HorizontalListView;
import com.tencent.qpik.view.QPickPrgsDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddMarginActivity extends BaseGlorifyActivity {

	/**
	 * Message codes for addMarginHandler; SHOW opens a fresh progress dialog, HIDE displays
	 * mAlteredBitmap and closes the dialog.
	 */
	protected static final int MSG_SHOW_PROGRESS = 0;

    protected static final int MSG_HIDE_PROGRESS = 1;

    public static final  int MSG_SET_BACKGROUND = 2;
    
    public static final int MSG_RESET_BACKGROUND = 3;

	private Bitmap mBitmap = null;

    /**
     * Latest rendered result; written on the worker thread, read by the handler and the confirm
     * button.
     */
    private Bitmap mAlteredBitmap = null;

	private ImageView mainImage;

	private ImageButton back, confirm;

	private HorizontalListView addMarginList;

	private AddMarginListAdapter addMarginListAdapter;

	public Handler addMarginHandler;

	private QPickPrgsDialog waitDialog;

    /**
     * Current tab, TAB_SIMPLE or TAB_SENCE; it is also passed to AlteredImage.createImage to
     * choose the style set.
     */
    public int mCurTab;
    
    public static final int TAB_SIMPLE = 0;
    public static final int TAB_SENCE = 1;

	private Button localBtn, onlineBtn;
	
	/**
	 * Maps a tab to the list index last tapped there. The map is cleared before each put, so it
	 * holds at most one entry, and only the tab of the most recent tap gets its highlight back on
	 * return.
	 */
	private Map<Integer, Integer> lastSelection = new HashMap<Integer, Integer>();

	/**
	 * A single thread runs renders one at a time in tap order, so two renders never write
	 * mAlteredBitmap at once.
	 */
	private final ExecutorService mMarginWorker = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmarginlayout);

		Bundle extras = getIntent().getExtras();
	    // The superclass sets mImagePath when another app launched this screen; otherwise it comes
	    // from the "image-path" extra, so the extras must be present in that case.
	    if (mImagePath == null)
	      mImagePath = extras.getString("image-path");
	    
	    mBitmap = Util.getOrResizeBitmap(mImagePath, true);

		back = (ImageButton) findViewById(R.id.cancel);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		confirm = (ImageButton) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Confirm does nothing until at least one margin has been rendered.
                if (mAlteredBitmap != null) {
                    DataReport.marginHandle();
                    dealResult(mAlteredBitmap, true);
                }
			}
		});
		
		localBtn = (Button)findViewById(R.id.local_btn);
		localBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already active is ignored, so the selection is not
				// reset.
				if (mCurTab != TAB_SIMPLE) {
					mCurTab = TAB_SIMPLE;
					setTab(mCurTab);
				}
			}
		});
		onlineBtn = (Button)findViewById(R.id.online_btn);
		onlineBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCurTab != TAB_SENCE) {
                    mCurTab = TAB_SENCE;
					setTab(mCurTab);
				}
			}
		});
		

		addMarginList = (HorizontalListView) findViewById(R.id.filter_list);
		addMarginListAdapter = new AddMarginListAdapter(this);
		addMarginList.setAdapter(addMarginListAdapter);
		addMarginList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int index,
					long arg3) {
				     addMarginListAdapter.setSelectId(index);
				     
				     lastSelection.clear();
				     lastSelection.put(mCurTab, index);
					 addMarginListAdapter.notifyDataSetChanged();
				     Util.DisplayInfo("click item:" + index);

					 Matrix imageMatrix = mainImage.getImageMatrix();
					 // Ratio of bitmap size to view size; for example, a 1200x900 bitmap in a
					 // 600x450 view gives 2 on both axes, and the current image matrix is scaled
					 // by that much.
					 float scaleX = (float)mBitmap.getWidth() / mainImage.getWidth();
					 float scaleY = (float)mBitmap.getHeight() / mainImage.getHeight();
					 imageMatrix.postScale(scaleX, scaleY);
					 mainImage.setImageMatrix(imageMatrix);

			        mMarginWorker.execute(new Runnable() {

						@Override
						public void run() {
							// The render reads mCurTab when it runs, not when the tap happened, so
							// a tab switch before a queued task starts changes which style set it
							// uses.
							onAddMarginItemSelected(index);
						}
			        	
			        });

			}

		});

		mainImage = (ImageView) findViewById(R.id.image_content);
		mainImage.setImageBitmap(mBitmap);

        initHandler();
		setTab(TAB_SIMPLE);
	}

	/**
	 * Highlights the chosen tab's button and restores its last selection; -1 clears the highlight
	 * when this tab has no stored pick.
	 */
	private void setTab(int tab) {
		if (tab == TAB_SIMPLE) {
			localBtn.setBackgroundResource(R.drawable.crop_toolbar_bg);
			onlineBtn.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			
			localBtn.setTextColor(0xffffffff);
			onlineBtn.setTextColor(0xff798089);
		} else {
			localBtn.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			onlineBtn.setBackgroundResource(R.drawable.crop_toolbar_bg);
			
			localBtn.setTextColor(0xff798089);
			onlineBtn.setTextColor(0xffffffff);
		}
		
		Integer lastSelectedId = lastSelection.get(tab);
		if (lastSelectedId != null) {
			addMarginListAdapter.setSelectId(lastSelectedId);
		} else {
			addMarginListAdapter.setSelectId(-1);
		}
		addMarginListAdapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Runs on mMarginWorker, so every UI change is posted to addMarginHandler instead of being
	 * made here.
	 */
	private void onAddMarginItemSelected(final int arg) {
		Util.DisplayInfo("onAddMarginItemSelected arg:"+arg);
		addMarginHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

        AlteredImage altImgArtist = new AlteredImage();
        // still shown: the handler recycles it once the new result replaces it
        Bitmap shown = mAlteredBitmap;

        mAlteredBitmap = altImgArtist.createImage(this, mBitmap, mainImage, arg, mCurTab);
		// The previous result travels in msg.obj, so the handler can recycle it only after the
		// view shows the new bitmap.
		addMarginHandler.obtainMessage(MSG_HIDE_PROGRESS, shown).sendToTarget();
	}
	

    @Override
    protected void onDestroy() {
        // Stops the executor from accepting new render tasks before both bitmaps are released.
        mMarginWorker.shutdown();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mAlteredBitmap != null && !mAlteredBitmap.isRecycled()) {
            mAlteredBitmap.recycle();
            mAlteredBitmap = null;
        }

        super.onDestroy();
    }

	private void initHandler() {

		addMarginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
			    case MSG_SHOW_PROGRESS:
	                // Any dialog still showing is replaced, so only one progress dialog is ever
	                // tracked.
	                if (waitDialog != null && waitDialog.isShowing()) {
							waitDialog.dismiss();
							waitDialog = null;
						}
					waitDialog = new QPickPrgsDialog(AddMarginActivity.this);
					waitDialog.show();
					break;
			    case MSG_HIDE_PROGRESS:
				 	// The new bitmap is set before the old one is recycled, so the ImageView never
				 	// draws a recycled bitmap.
				 	mainImage.setImageBitmap(mAlteredBitmap);
				 	if (msg.obj != null) ((Bitmap) msg.obj).recycle();
	                if (waitDialog != null && waitDialog.isShowing()) {
							waitDialog.dismiss();
							waitDialog = null;
						}
					break;
				}

			}
		};

	}

}
