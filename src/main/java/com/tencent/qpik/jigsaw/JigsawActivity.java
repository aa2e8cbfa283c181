/*
 * Runs a photo-collage screen that decodes the selected pictures on a background thread and lets
 * the user lay them out in one of three modes: template grid, joined strip or free layout. It can
 * then save the result, return it to a calling app, or share it. A single Handler created on the
 * UI thread receives progress, slide and save messages from worker threads. setTab feeds
 * changeInnerView and one initX method, which places the matching view in imageContent. now_pos_x
 * is shared by gestures, slide threads and setPosition, and decides whether the editing view or
 * the share panel is showing.
 */
package com.tencent.qpik.jigsaw;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.qpik.R;
import com.tencent.qpik.activity.BindQQActivity;
import com.tencent.qpik.activity.MonitoredActivity;
import com.tencent.qpik.activity.ShareEditActivity;
import com.tencent.qpik.engine.QZoneManager;
import com.tencent.qpik.engine.RenrenManager;
import com.tencent.qpik.engine.TWeiboManager;
import com.tencent.qpik.util.AppBmpMgr;
import com.tencent.qpik.util.DataReport;
import com.tencent.qpik.util.Util;
import com.tencent.qpik.view.QPickPrgsDialog;

import java.io.File;
import java.util.ArrayList;

public class JigsawActivity extends MonitoredActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {

	private final static String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Threshold compared with getWXAppSupportAPI(); any WeChat install reporting a lower value
	 * gets a toast instead of a timeline share.
	 */
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private final static String INTENT_PARAM_PLAT = "platform";
	private final static String INTENT_PARAM_NAME = "screenname";
	private final static String INTENT_PARAM_PATH = "path";
	/**
	 * Read from the "isInvokedByOtherApp" extra; when true the save button saves, returns a result
	 * and finishes instead of revealing the share panel.
	 */
	private boolean isInvokedByOtherApp = false;
	/**
	 * Direction codes passed by the scroll arrows to reLoadTemplate and reLoadFreeJigsaw.
	 */
	public static final byte MODE_MOVE_LEFT = 1;
	public static final byte MODE_MOVE_RIGHT = 2;
	/**
	 * Platform codes sent as the "platform" extra to BindQQActivity and ShareEditActivity.
	 */
	private static int PLAT_QZONE = 1;
	private static int PLAT_TWEIBO = 2;
	private static int PLAT_WEIBO = 3;
	private static int PLAT_RENREN = 4;

	private IWXAPI api;
	private LinearLayout btnTemplate, btnJointing, btnFreeJigsaw;
	private LinearLayout btnShareWechatSession, btnShareWechatTimeline,
			btnShareRenren, btnShareWeiboTencent, btnShareQzone,
			btnShareEmail, btnHomepage;
	private LinearLayout btnSave;
	private ImageView mTemplateImage, mJointImage, mFreeJigsawImage;
	private TextView mTemplateText, mJointText, mFreeJigsawText;
	private Button btnReplace, btnDelete;
	private ImageButton btnDone;
	private JigsawView jigsawView;
	private MyImageView image;
	private ImageButton btnMargin;
	private GridView gvMargins;
	private Button cancelBtn;
	private LinearLayout llTabBar, llEditBar;
	private ImageButton backBtn;
	private Button shareAndSaveBtn;
	private FrameLayout shareAndSaveView, flJiasawView, topBar;
	private boolean isEditBarShowing;
	private MarginGridViewAdapter mMarginGridAdapter;
	private TextView mJigsawMode;
	private FrameLayout mMoveModeView;
	/**
	 * Picture list from the required "list" extra, each element cast to JigsawFileStruct; it is
	 * handed to the mode views and put back into every result intent.
	 */
	public ArrayList array;
	/**
	 * One decoded bitmap per entry of array, filled by the loader thread in onCreate; its length
	 * is fixed at mPicNum.
	 */
	public Bitmap[] mSrcBmp;
	public int mPicNum = 0;
	/**
	 * Passed to MyImageView.setJigsawMode in initTemplate.
	 */
	public static int[] frameNum = new int[] { 4, 8, 10, 9, 9, 8, 10, 8 };// 存放每张模板对应的格子数目
	private FrameLayout imageContent;
	/**
	 * Tab last chosen with a tab button; only the margin-grid click reads it. curTab is the one
	 * that delete, done, save and replace dispatch on.
	 */
	private int mShownTab = TAB_TEMPLATE;
	private RelativeLayout scrollContainer;
	private ImageButton scrollLeft, scrollRight;
	private FrameLayout parent;
	private QPickPrgsDialog waitDialog;
	private FreeJigsaw mFreeJigsaw;
	public static int[] freeJigsawNum = new int[] { 4, 8, 8, 8, 8, 8, 8, 6 };// 存放每张模板对应的格子数目
	private int curTab;
	/**
	 * Built in initHandler on the UI thread, so messages sent from the loader, slide and save
	 * threads run on that thread.
	 */
	private Handler mJigsawHandler;
	private final int MSG_IMAGE_INITIALIZING = 0;
	private final int MSG_IMAGE_INITIALIZED = 1;
	private final int MSG_AUTO_SLIDE = 2;
	private final int MSG_SAVE_SUCCESS = 3;
	private final int MSG_SAVE_SUCCESS_AND_EXIT = 4; 
	/**
	 * Horizontal offset of flJiasawView, kept by setPosition within [-slider_w, 0]; 0 shows the
	 * editor and -slider_w fully reveals the share panel.
	 */
	private int now_pos_x = 0;
	/**
	 * One third of the screen width; both the share panel width and how far the editor slides.
	 */
	private int slider_w = 0;
	/**
	 * Drawing height of flJiasawView, measured on first use and then cached.
	 */
	private int usr_screen_h = 0;
	private int screen_w = 0;
	private GestureDetector mygesture = null;
	/**
	 * A slide runs 20 steps over 500 ms, so each step sleeps 500 / 20 = 25 ms.
	 */
	private final int CarToonStepMax = 20;
	private final long CartoonShowTime = 500;
	private LinearLayout marginSelectedView;
	/**
	 * Optional output path from the "specified_output_image_path" extra; when non-empty, the
	 * external save writes there instead of to SAVE_BMP.
	 */
	private String outsideCallSavePath;

	private static final int TAB_TEMPLATE = 0;
	private static final int TAB_JOINTING = 1;
	private static final int TAB_FREEJIGSAW = 2;

	private static final String WECHAT_APPID_DEBUG = "YOUR_WECHAT_DEBUG_APP_ID";
	private static final String WECHAT_APPID_RELEASE = "YOUR_WECHAT_APP_ID";

	/**
	 * Square bounds given to Util.correctImageToFitIn: 150 for the WeChat thumbnail and 960 for
	 * the shared image.
	 */
	private static final int THUMB_SIZE = 150;
	private final static int PHOTO_SIZE = 960;
	/**
	 * File names given to Util.saveOutput: TMP_BMP receives the freshly composed image, SAVE_BMP
	 * the saved copy.
	 */
	private static final String TMP_BMP = "/tmp.png";
	private static final String SAVE_BMP = "/jigsaw.png";

	private static final String WEIBO_AUTHORIZED = "weibo_authorized";
	private static final String WEIBO_NAME = "screen_name";
	/**
	 * Default-preferences flag checked before the two shares that go through BindQQActivity; when
	 * false the user is sent to bind first.
	 */
	private static final String QQ_AUTHORIZED = "tencent_qq_authorized";
	private static final String QQ_UIN = "tencent_uin";
	private static final String RENREN_AUTHORIZED = "renren_authorized";
	private static final String RENREN_NAME = "renren_name";
	
	/**
	 * 初始化Handler
	 */
	private void initHandler() {
		// Message meanings: 0 shows a progress dialog, 1 dismisses it and opens the template tab,
		// 2 moves the panel to msg.obj, 3 toasts a save, 4 returns the result and finishes.
		mJigsawHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_IMAGE_INITIALIZING:
					// Stored so the INITIALIZED message can dismiss the same dialog.
					waitDialog = new QPickPrgsDialog(JigsawActivity.this);
					waitDialog.show();
					break;
				case MSG_IMAGE_INITIALIZED:
					if (waitDialog != null && waitDialog.isShowing()) {
						waitDialog.dismiss();
						waitDialog = null;
					}
					// Runs only after every bitmap has been decoded, so the first mode view is
					// built once loading completes.
					setTab(TAB_TEMPLATE, true);
					break;
				case MSG_AUTO_SLIDE:
					// msg.obj holds the Integer target offset computed by a slide thread;
					// setPosition clamps it before it is applied.
					now_pos_x = ((Integer) msg.obj).intValue();
					Util.DisplayInfo("JigsawActivity MSG_AUTO_SLIDE now_pos_x:"
							+ now_pos_x);
					setPosition();
					break;
				case MSG_SAVE_SUCCESS: {
					// The toast text is the success string followed by the directory from
					// Util.getSavePath.
					String savePath = Util.getSavePath(JigsawActivity.this);
					String saveWarn = getResources().getString(
							R.string.share_save_success)
							+ savePath;
					Toast.makeText(JigsawActivity.this, saveWarn,
							Toast.LENGTH_SHORT).show();

				}
					break;
				case MSG_SAVE_SUCCESS_AND_EXIT: {
					Intent intent = new Intent();
					// The caller receives the picture list, a doneCollege flag and the output path
					// it supplied.
					intent.putExtra("list", array);
					intent.putExtra("doneCollege", true);
					intent.putExtra("specified_output_image_path", outsideCallSavePath);
					setResult(Activity.RESULT_OK, intent);
					finish();

				}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "list" extra is required: mPicNum and mSrcBmp are sized from it before any view is
		// built.
		Intent intent = getIntent();
		array = (ArrayList) intent.getSerializableExtra("list");
		isInvokedByOtherApp = intent
				.getBooleanExtra("isInvokedByOtherApp", false);
		outsideCallSavePath = intent
				.getStringExtra("specified_output_image_path");
		mPicNum = array.size();
		mSrcBmp = new Bitmap[mPicNum];
		setContentView(R.layout.jigsawlayout);

		// Views must be looked up before setOnClick, setEditStatus and init dereference them.
		findView();
		setOnClick();
		setEditStatus(false);

		// The handler must exist before the INITIALIZING message below and before the loader
		// thread posts to it.
		initHandler();
		init();
		marginSelectedView.setVisibility(View.GONE);
		mMarginGridAdapter = new MarginGridViewAdapter(this);
		gvMargins.setAdapter(mMarginGridAdapter);

		// Queued before the loader thread starts, so on the same FIFO queue the dialog is shown
		// before INITIALIZED can dismiss it.
		mJigsawHandler.sendEmptyMessage(MSG_IMAGE_INITIALIZING);

		// Created once, sized from MyImageView's own mBmpWidth and mBmpHeight.
		if (image == null) {
			image = new MyImageView(this);

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					image.mBmpWidth, image.mBmpHeight);
			image.setLayoutParams(lp);
		}

		// Decodes every picture off the UI thread; any bitmap already in a slot is recycled before
		// it is replaced.
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int j = 0; j < mPicNum; j++) {
					if (mSrcBmp[j] != null && !mSrcBmp[j].isRecycled()) {
						mSrcBmp[j].recycle();
						mSrcBmp[j] = null;
					}
					String path = ((JigsawFileStruct) array.get(j))
							.getFilePath();
					mSrcBmp[j] = Util.getOrResizeBitmap(path, false);
				}
				// Hands control back to the UI thread once all mPicNum slots are filled.
				mJigsawHandler.sendEmptyMessage(MSG_IMAGE_INITIALIZED);
			}
		}).start();
	}

	private void init() {
		// Share buttons stay disabled until the panel is slid fully left.
		setShareButtonEnabled(false);
		mygesture = new GestureDetector(this, this);
		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		screen_w = display.getWidth();
		// On a 480-pixel-wide display slider_w is 160, so the share panel is 160 wide at x = 320,
		// the right third.
		slider_w = screen_w / 3;
		if (shareAndSaveView != null) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) shareAndSaveView
					.getLayoutParams();
			lp.width = slider_w;
			lp.x = slider_w * 2;
			shareAndSaveView.setLayoutParams(lp);
		}

		// The WeChat API object is registered once here and reused by both WeChat share buttons.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);

		// settings is read by the share branches of onClick for the authorization flags.
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		editor = settings.edit();
		AppBmpMgr.getInstance().init();
		// External callers see the save label instead of the share label on the same button.
		if (isInvokedByOtherApp) {
			shareAndSaveBtn.setText(getResources().getString(
					R.string.share_save_txt));
		}

	}

	private void setShareButtonEnabled(boolean enabled) {
		btnSave.setEnabled(enabled);
		btnShareWechatSession.setEnabled(enabled);
		btnShareWechatTimeline.setEnabled(enabled);
		btnShareRenren.setEnabled(enabled);
		btnShareWeiboTencent.setEnabled(enabled);
		btnShareQzone.setEnabled(enabled);
		btnShareEmail.setEnabled(enabled);
		btnHomepage.setEnabled(enabled);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// On finger lift while the panel is off its rest position, it snaps to the nearer end.
		// With slider_w 160 the threshold is -80: an offset of -90 slides left to -160, and -50
		// slides right to 0.
		if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
			if (!beShareStatus()) {
				return false;
			}
			if (now_pos_x <= slider_w * -1 / 2) {
				SlideLeftCarToon();
			} else if (now_pos_x > slider_w * -1 / 2) {
				SlideRightCarToon();
			}
		}
		// The event still reaches the gesture detector so onScroll can drag the panel.
		return mygesture.onTouchEvent(event);
	}

	private void setPosition() {

		// Clamps into [-slider_w, 0]; with slider_w 160 a request of -200 becomes -160 and +10
		// becomes 0.
		if (now_pos_x > 0)
			now_pos_x = 0;
		else if (now_pos_x < (0 - slider_w))
			now_pos_x = 0 - slider_w;

		getDrawingHeight();

		// Moves the whole editor frame by replacing its AbsoluteLayout position; width and height
		// stay those of the screen.
		@SuppressWarnings("deprecation")
		AbsoluteLayout.LayoutParams nowParams = new android.widget.AbsoluteLayout.LayoutParams(
				screen_w, usr_screen_h, now_pos_x, 0);

		flJiasawView.setLayoutParams(nowParams);

		// Bars and buttons change only at the two exact ends; offsets in between leave them as
		// they were.
		if (now_pos_x == 0) {
			setShareButtonEnabled(false);
			if (topBar.getVisibility() != View.VISIBLE)
				topBar.setVisibility(View.VISIBLE);
			if (llTabBar.getVisibility() != View.VISIBLE)
				llTabBar.setVisibility(View.VISIBLE);
		} else if (now_pos_x == -slider_w) {
			setShareButtonEnabled(true);
			if (topBar.getVisibility() != View.INVISIBLE)
				topBar.setVisibility(View.INVISIBLE);
			if (llTabBar.getVisibility() != View.INVISIBLE)
				llTabBar.setVisibility(View.INVISIBLE);
		}
	}

	public boolean beShareStatus() {
		// True whenever the panel is off 0, including part-way through a drag or slide.
		return now_pos_x != 0;
	}

	private void getDrawingHeight() {
		// Measures only while the cached height is still 0, so a 0 result is retried on the next
		// call.
		if (flJiasawView != null && usr_screen_h == 0) {
			Rect outRect = new Rect();
			flJiasawView.getDrawingRect(outRect);
			usr_screen_h = outRect.height();
		}
	}

	public void SlideLeftCarToon() {
		// The start offset is captured on the calling thread; the worker only posts messages and
		// never touches views.
		final int startPos = now_pos_x;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Step size is the distance to -slider_w divided by 20. From 0 with slider_w 160:
				// pos = -160, step = 8, giving 0, -8, ..., -144. With slider_w 170 the step is
				// still 8, so the last message is forced to exactly -170.
				int pos = (0 - slider_w) - startPos;
				int pos_step = pos / CarToonStepMax;
				pos_step = (0 - pos_step);
				for (int i = 0; i < CarToonStepMax; i++) {
					Message msg = new Message();
					msg.what = MSG_AUTO_SLIDE;
					if (i == (CarToonStepMax - 1)) {
						msg.obj = Integer.valueOf(0 - slider_w);
					} else {
						msg.obj = Integer.valueOf(startPos - (i * pos_step));
					}

					// Drops any still-queued position so the UI applies only the newest one.
					mJigsawHandler.removeMessages(MSG_AUTO_SLIDE);
					mJigsawHandler.sendMessage(msg);

					try {
						Thread.sleep(CartoonShowTime / CarToonStepMax);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public void SlideRightCarToon() {

		final int startPos = now_pos_x;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Mirror of the left slide. From -160: step = 8, giving -160, -152, ..., -16, and
				// the final message is forced to exactly 0.
				int pos_step = (startPos - 0) / CarToonStepMax;
				pos_step = (0 - pos_step);

				for (int i = 0; i < CarToonStepMax; i++) {

					Message msg = new Message();
					msg.what = MSG_AUTO_SLIDE;
					if (i == (CarToonStepMax - 1)) {
						msg.obj = Integer.valueOf(0);
					} else {
						msg.obj = Integer.valueOf(startPos + (i * pos_step));
					}

					mJigsawHandler.removeMessages(MSG_AUTO_SLIDE);
					mJigsawHandler.sendMessage(msg);

					try {
						Thread.sleep(CartoonShowTime / CarToonStepMax);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void findView() {
		// Every view used by the click, tab and slide code is resolved here once.
		llTabBar = (LinearLayout) findViewById(R.id.tabbar);
		llEditBar = (LinearLayout) findViewById(R.id.editbar);
		imageContent = (FrameLayout) findViewById(R.id.image_content);

		btnTemplate = (LinearLayout) findViewById(R.id.template_btn);
		mTemplateImage = (ImageView) findViewById(R.id.template_image);
		mTemplateText = (TextView) findViewById(R.id.template_text);
		btnJointing = (LinearLayout) findViewById(R.id.jointing_btn);
		mJointImage = (ImageView) findViewById(R.id.joint_image);
		mJointText = (TextView) findViewById(R.id.joint_text);

		btnFreeJigsaw = (LinearLayout) findViewById(R.id.freejigsaw_btn);
		mFreeJigsawImage = (ImageView) findViewById(R.id.freejigsaw_image);
		mFreeJigsawText = (TextView) findViewById(R.id.freejigsaw_text);

		btnReplace = (Button) findViewById(R.id.replace_btn);
		btnDelete = (Button) findViewById(R.id.delete_btn);
		btnDone = (ImageButton) findViewById(R.id.done);

		marginSelectedView = (LinearLayout) findViewById(R.id.marginselected);
		btnMargin = (ImageButton) findViewById(R.id.marginbtn);
		gvMargins = (GridView) findViewById(R.id.margingrid);
		cancelBtn = (Button) findViewById(R.id.cancel);

		backBtn = (ImageButton) findViewById(R.id.back);
		shareAndSaveBtn = (Button) findViewById(R.id.save_share);
		shareAndSaveView = (FrameLayout) findViewById(R.id.image_next);
		flJiasawView = (FrameLayout) findViewById(R.id.jigsawview);

		btnShareWechatSession = (LinearLayout) findViewById(R.id.wechat_session_ll);
		btnShareWechatTimeline = (LinearLayout) findViewById(R.id.wechat_timeline_ll);
		btnShareRenren = (LinearLayout) findViewById(R.id.renren_ll);
		btnShareWeiboTencent = (LinearLayout) findViewById(R.id.weibo_tencent_ll);
		btnShareQzone = (LinearLayout) findViewById(R.id.qzone_ll);
		btnShareEmail = (LinearLayout) findViewById(R.id.email_ll);
		btnSave = (LinearLayout) findViewById(R.id.save_ll);
		btnHomepage = (LinearLayout) findViewById(R.id.homepage_ll);
		
		topBar = (FrameLayout) findViewById(R.id.topbar);
	}

	private void setOnClick() {
		btnTemplate.setOnClickListener(this);
		btnJointing.setOnClickListener(this);
		btnFreeJigsaw.setOnClickListener(this);
		btnMargin.setOnClickListener(this);
		btnReplace.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		shareAndSaveBtn.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnShareWechatSession.setOnClickListener(this);
		btnShareWechatTimeline.setOnClickListener(this);
		btnShareRenren.setOnClickListener(this);
		btnShareWeiboTencent.setOnClickListener(this);
		btnShareQzone.setOnClickListener(this);
		btnShareEmail.setOnClickListener(this);
		btnHomepage.setOnClickListener(this);

		// The chosen margin index is applied to the view of mShownTab: template and free layout
		// change the margin, joining redraws its background from array. The picker then closes.
		gvMargins.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (mShownTab == TAB_TEMPLATE && image != null) {
					image.changeBackgroundMargin(position);
				}
				if (mShownTab == TAB_JOINTING && jigsawView != null && array != null) {
					jigsawView.drawBackground(array, position);
				}
				if (mShownTab == TAB_FREEJIGSAW && mFreeJigsaw != null) {
					mFreeJigsaw.changeBackgroundMargin(position);
					mFreeJigsaw.reDraw();
				}

				marginSelectedView.setVisibility(View.GONE);
				// Undoes the INVISIBLE set by the margin button, which always targets the template
				// view whatever the tab.
				image.setVisibility(View.VISIBLE);
			}
		});
	}

	private void changeInnerView(int id, boolean reInitFlag) {
		// Maps a tab-button id to its init method; only the template init receives reInitFlag.
		switch (id) {
		case R.id.template_btn:
			initTemplate(reInitFlag);
			break;
		case R.id.jointing_btn:
			initJigsaw();
			break;
		case R.id.freejigsaw_btn:
			initFreeJigsaw();
			break;
		default:
			break;
		}
	}

	private void addView(View v) {
		// imageContent holds one mode view at a time.
		if (imageContent.getChildCount() != 0) {
			imageContent.removeAllViews();
		}

		// A view that still has a parent cannot be added to another ViewGroup, so the old parent
		// is emptied first.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}

		imageContent.addView(v, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	// 初始化模板
	private void initTemplate(boolean reInitFlag) {
		// Detaches the template view from its container and resets its state and drawing
		// parameters before it is shown again.
		if (image != null) {
			ViewGroup vParent = (ViewGroup) image.getParent();
			if (vParent != null && vParent.getChildCount() != 0) {
				vParent.removeAllViews();
			}
			image.init();
			image.initDrawParms();
		}
		// The scroller layout is inflated once and shared by the template and free modes;
		// whichever mode is opened first creates it.
		if (parent == null) {
			scrollContainer = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.scroller_layout, null);
			parent = (FrameLayout) scrollContainer.findViewById(R.id.container);
			mJigsawMode = (TextView) scrollContainer
					.findViewById(R.id.jigsaw_mode);
			mMoveModeView = (FrameLayout) scrollContainer
					.findViewById(R.id.mode_move);
			scrollLeft = (ImageButton) scrollContainer
					.findViewById(R.id.scroll_left);
			scrollRight = (ImageButton) scrollContainer
					.findViewById(R.id.scroll_right);
			scrollLeft.setOnClickListener(this);
			scrollRight.setOnClickListener(this);
		}
		// Gives the view the mode label, the two arrow buttons and the per-template cell counts it
		// uses to step between templates.
		image.setJigsawMode(mJigsawMode, scrollLeft, scrollRight, frameNum);
		image.refreshModeView();
		// The container shows one mode view, so the other mode's view is removed first.
		parent.removeAllViews();
		parent.addView(image);
		addView(scrollContainer);
	}

	// 初始化剪拼
	private void initJigsaw() {
		// Created once; the picture list is handed over again on every visit.
		if (jigsawView == null) {
			jigsawView = new JigsawView(this);
		}
		jigsawView.setToBeDrawPics(array);
		addView(jigsawView);
	}

	// 初始化FreeJIgsaw
	private void initFreeJigsaw() {
		// Created once, sized from FreeJigsaw's own width and height fields.
		if (mFreeJigsaw == null) {
			mFreeJigsaw = new FreeJigsaw(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					mFreeJigsaw.width, mFreeJigsaw.height);
			mFreeJigsaw.setLayoutParams(lp);
		}
		if (mFreeJigsaw != null) {
			ViewGroup vParent = (ViewGroup) mFreeJigsaw.getParent();
			if (vParent != null && vParent.getChildCount() != 0) {
				vParent.removeAllViews();
			}
			mFreeJigsaw.init();
		}
		if (parent == null) {
			scrollContainer = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.scroller_layout, null);
			parent = (FrameLayout) scrollContainer.findViewById(R.id.container);
			mJigsawMode = (TextView) scrollContainer
					.findViewById(R.id.jigsaw_mode);
			mMoveModeView = (FrameLayout) scrollContainer
					.findViewById(R.id.mode_move);
			scrollLeft = (ImageButton) scrollContainer
					.findViewById(R.id.scroll_left);
			scrollRight = (ImageButton) scrollContainer
					.findViewById(R.id.scroll_right);
			scrollLeft.setOnClickListener(this);
			scrollRight.setOnClickListener(this);
		}
		// Same wiring as the template mode, with freeJigsawNum as the cell counts.
		mFreeJigsaw.setJigsawMode(mJigsawMode, scrollLeft, scrollRight,
				freeJigsawNum);
		mFreeJigsaw.refreshModeView();
		parent.removeAllViews();
		parent.addView(mFreeJigsaw);
		addView(scrollContainer);
	}

	/**
	 * 设置编辑状态，是否显示编辑条
	 * 
	 * @param editStatus
	 */
	public void setEditStatus(boolean editStatus) {
		// Returns without effect when called before findView has run.
		if (llTabBar == null || llEditBar == null) {
			return;
		}

		// Edit mode swaps the tab bar, top bar and arrows for the edit bar that holds replace,
		// delete and done.
		if (editStatus) {
			isEditBarShowing = true;
			if (mMoveModeView != null) {
				mMoveModeView.setVisibility(View.GONE);
			}
			llTabBar.setVisibility(View.GONE);
			topBar.setVisibility(View.INVISIBLE);
			llEditBar.setVisibility(View.VISIBLE);
		} else {
			isEditBarShowing = false;
			if (mMoveModeView != null) {
				mMoveModeView.setVisibility(View.VISIBLE);
			}
			llTabBar.setVisibility(View.VISIBLE);
			topBar.setVisibility(View.VISIBLE);
			llEditBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取当前编辑状态
	 * 
	 * @return boolean
	 */
	public boolean getEditStatus() {
		return isEditBarShowing;
	}

	private String buildTransaction(final String type) {
		// Produces the type followed by the current milliseconds, for example "img" plus the time,
		// so each WeChat request gets its own tag.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Template and free layout rebuild only when the tab changes; joining rebuilds on every
		// tap.
		case R.id.template_btn:
			if (mShownTab != TAB_TEMPLATE) {
				setTab(TAB_TEMPLATE, false);
				mShownTab = TAB_TEMPLATE;
			}
			break;
		case R.id.jointing_btn:
			setTab(TAB_JOINTING, false);
			mShownTab = TAB_JOINTING;
			break;
		case R.id.freejigsaw_btn:
			if (mShownTab != TAB_FREEJIGSAW) {
				setTab(TAB_FREEJIGSAW, false);
				mShownTab = TAB_FREEJIGSAW;
			}
			break;
		case R.id.marginbtn:
			image.setVisibility(View.INVISIBLE);
			marginSelectedView.setVisibility(View.VISIBLE);
			break;
		case R.id.cancel:
			marginSelectedView.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			break;
		// Opens BrowserActivity for one picture; the answer comes back in onActivityResult with
		// request code 0.
		case R.id.replace_btn:
			Intent intent = new Intent();
			intent.setClass(this, BrowserActivity.class);
			intent.putExtra("single", true);
			startActivityForResult(intent, 0);
			break;
		// Deletes the selected picture in the active mode, then leaves edit mode.
		case R.id.delete_btn:
			switch (curTab) {
			case TAB_TEMPLATE:
				image.deletePic();
				break;
			case TAB_JOINTING:
				jigsawView.deletePic();
				break;
			case TAB_FREEJIGSAW:
				mFreeJigsaw.deletePic();
				break;
			default:
				break;
			}
			setEditStatus(false);
			break;
		case R.id.done:
			setEditStatus(false);
			// Clears the selection in the active mode; any other curTab value falls back to the
			// joining view.
			switch (curTab) {
			case TAB_TEMPLATE:
				image.resetSelected();
				image.reDraw();
				break;
			case TAB_JOINTING:
				jigsawView.resetCurRectIndex();
				break;
			case TAB_FREEJIGSAW:
				mFreeJigsaw.resetSelected();
				mFreeJigsaw.reDraw();
				break;
			default:
				jigsawView.resetCurRectIndex();
				break;
			}
			break;
		case R.id.back:
			// Returns the current list with RESULT_OK, the same as the back key.
			Intent data = new Intent();
			data.putExtra("list", array);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		case R.id.save_share: {
			// External flow: in a background job the active mode renders into TMP_BMP. The job
			// then decodes AppBmpMgr's current path and writes that bitmap to the caller's path or
			// SAVE_BMP. Finally it posts MSG_SAVE_SUCCESS_AND_EXIT.
			if (isInvokedByOtherApp) {
				DataReport.saveOptHandle();
				Util.startBackgroundJob(this, null, getResources().getString(
						R.string.share_save_wait), new Runnable() {
					@Override
					public void run() {
						if (curTab == TAB_TEMPLATE) {
							DataReport.tmpltJointHandle();
							// A view with zero width or height has not been laid out, so nothing
							// is rendered from it.
							if (image.getWidth() > 0
									&& image.getHeight() > 0) {
								Util.saveOutput(JigsawActivity.this, TMP_BMP,
										image.forShare(), true);
							}
						}
						if (curTab == TAB_JOINTING) {
							DataReport.splitJointHandle();
							if (jigsawView.isBmpValid()) {
								Util.saveOutput(JigsawActivity.this, TMP_BMP,
										jigsawView.getJigsawBitmap(), true);
							}
						}
						if (curTab == TAB_FREEJIGSAW) {
							if (mFreeJigsaw.getWidth() > 0
									&& mFreeJigsaw.getHeight() > 0) {
								Util.saveOutput(JigsawActivity.this, TMP_BMP,
										mFreeJigsaw.forShare(), true);
							}
						}
						String path = AppBmpMgr.getInstance()
								.getCurPath();
						Bitmap bmp = Util.getOrResizeBitmap(path, true);
						// An empty path is treated like a missing one and falls back to SAVE_BMP.
						if (outsideCallSavePath != null
								&& !"".equalsIgnoreCase(outsideCallSavePath)) {
							Log.d("outsideCallSavePath", outsideCallSavePath);
							Util.saveImageToSpecifiedPath(JigsawActivity.this,
									outsideCallSavePath, bmp);
						} else {
							Util.saveOutput(JigsawActivity.this, SAVE_BMP,
									bmp, false);
						}
						mJigsawHandler.sendEmptyMessage(MSG_SAVE_SUCCESS_AND_EXIT);
					}
				}, mJigsawHandler);

			} else {
				// In-app flow: the share panel opens and slides in on its own thread, while the
				// composed image is written to TMP_BMP on the UI thread.
				setShareButtonEnabled(true);
				SlideLeftCarToon();
				if (curTab == TAB_TEMPLATE) {
					DataReport.tmpltJointHandle();
					if (image.getWidth() > 0 && image.getHeight() > 0) {
						Util.saveOutput(JigsawActivity.this, TMP_BMP,
								image.forShare(), true);
					}
				}
				if (curTab == TAB_JOINTING) {
					DataReport.splitJointHandle();
					if (jigsawView.isBmpValid()) {
						Util.saveOutput(JigsawActivity.this, TMP_BMP,
								jigsawView.getJigsawBitmap(), true);
					}
				}
				if (curTab == TAB_FREEJIGSAW) {
					if (mFreeJigsaw.getWidth() > 0
							&& mFreeJigsaw.getHeight() > 0) {
						Util.saveOutput(JigsawActivity.this, TMP_BMP,
								mFreeJigsaw.forShare(), true);
					}
				}
			}

		}
			break;
		case R.id.scroll_left:
			// The arrows step through the layouts of the template or free mode; the joining mode
			// has no arrows.
			if (curTab == TAB_TEMPLATE) {
				image.reLoadTemplate(MODE_MOVE_LEFT);
			}
			if (curTab == TAB_FREEJIGSAW) {
				mFreeJigsaw.reLoadFreeJigsaw(MODE_MOVE_LEFT);
			}
			break;
		case R.id.scroll_right:
			if (curTab == TAB_TEMPLATE) {
				image.reLoadTemplate(MODE_MOVE_RIGHT);
			}
			if (curTab == TAB_FREEJIGSAW) {
				mFreeJigsaw.reLoadFreeJigsaw(MODE_MOVE_RIGHT);
			}
			break;
		case R.id.save_ll:
			// Copies the image at AppBmpMgr's current path into SAVE_BMP on a background job, then
			// posts the toast message.
			DataReport.saveOptHandle();
			Util.startBackgroundJob(this, null, getResources().getString(
					R.string.share_save_wait), new Runnable() {
				@Override
				public void run() {
					String path = AppBmpMgr.getInstance().getCurPath();
					Bitmap bmp = Util.getOrResizeBitmap(path, true);
					Util.saveOutput(JigsawActivity.this, SAVE_BMP, bmp, false);
					mJigsawHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
				}
			}, mJigsawHandler);

			break;
		case R.id.wechat_session_ll:
			// Without an installed WeChat app the share stops with a toast.
			if (!api.isWXAppInstalled()) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.wechatnotinstalled),
						Toast.LENGTH_LONG).show();
				return;
			}
			DataReport.shareWXHandle();
			String imgPath = AppBmpMgr.getInstance().getCurPath();
			Bitmap bmp = BitmapFactory.decodeFile(imgPath);
			
			// The full image is fitted into a 960 box and the thumbnail into a 150 box, both from
			// the same decoded bitmap.
			Bitmap srcBmp = Util.correctImageToFitIn(bmp, PHOTO_SIZE,
					PHOTO_SIZE);
			
			// 初始化 WXImageObject 和 WXMediaMessage 对象
			{
				WXImageObject imgObj = new WXImageObject(srcBmp);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				// 设置缩略图
				Bitmap thumbBmp = Util.correctImageToFitIn(bmp, THUMB_SIZE, THUMB_SIZE);
				// Both recycles come after the thumbnail is derived from bmp, so the source is
				// still valid when it is read.
				srcBmp.recycle();
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

				int thumbDataLen = msg.thumbData.length;
				Util.DisplayInfo("thumbDataLen = " + thumbDataLen);
				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				// Session scene sends to a chat; the timeline branch below differs only in scene
				// and the version check.
				req.scene = SendMessageToWX.Req.WXSceneSession;

				// 调用api接口发送数据到微信
				api.sendReq(req);
			}
			break;
		case R.id.wechat_timeline_ll:
			if (!api.isWXAppInstalled()) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.wechatnotinstalled),
						Toast.LENGTH_LONG).show();
				return;
			}
			DataReport.shareWXCircleHandle();
			// A version below TIMELINE_SUPPORTED_VERSION gets a toast and nothing is sent.
			if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.wechat_timeline_unsupported),
						Toast.LENGTH_LONG).show();
			} else {
				String imgPathForCircle = AppBmpMgr.getInstance().getCurPath();
				Bitmap bmpCircle = BitmapFactory.decodeFile(imgPathForCircle);
				Bitmap srcBmpCircle = Util.correctImageToFitIn(bmpCircle,
						PHOTO_SIZE, PHOTO_SIZE);
				WXImageObject imgObj = new WXImageObject(srcBmpCircle);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				Bitmap thumbBmpCircle = Util.correctImageToFitIn(bmpCircle,
						THUMB_SIZE, THUMB_SIZE);
				srcBmpCircle.recycle();
				bmpCircle.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmpCircle, true);
				int thumbDataLen = msg.thumbData.length;
				Util.DisplayInfo("thumbDataLen = " + thumbDataLen);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			}
			break;
		case R.id.qzone_ll:
			// Unbound accounts go to BindQQActivity with the platform code; bound ones open
			// ShareEditActivity via gotoShare.
			if (!settings.getBoolean(QQ_AUTHORIZED, false)) {
				Intent in1 = new Intent(); 
				in1.setClass(this, BindQQActivity.class);
				in1.putExtra(INTENT_PARAM_PLAT, PLAT_QZONE);
				startActivity(in1);
			} else {
				DataReport.shareQzoneHandle();
				String path = AppBmpMgr.getInstance().getCurPath();
				String screenname = QZoneManager.getInstance().getPtfmScreenName();
				gotoShare(PLAT_QZONE, screenname, path);
			}
			break;
		case R.id.weibo_tencent_ll:
			if (!settings.getBoolean(QQ_AUTHORIZED, false)) {
				Intent in1 = new Intent(); 
				in1.setClass(this, BindQQActivity.class);
				in1.putExtra(INTENT_PARAM_PLAT, PLAT_TWEIBO);
				startActivity(in1);
			} else {
				DataReport.shareTweiboHandle();
				String path = AppBmpMgr.getInstance().getCurPath();
				String screenname = TWeiboManager.getIntance().getPtfmScreenName();
				gotoShare(PLAT_TWEIBO, screenname, path);				
			}
			break;
		case R.id.renren_ll:
			RenrenManager renrenMgr = RenrenManager.getInstance();
			// Without the stored flag, RenrenManager.authorize runs instead of opening the share
			// editor.
			if (!settings.getBoolean(RENREN_AUTHORIZED, false)) {
				renrenMgr.authorize(this);
			} else {
				String path = AppBmpMgr.getInstance().getCurPath();
				Util.DisplayInfo("path = " + path);
				String screenname = renrenMgr.getPtfmScreenName();
				gotoShare(PLAT_RENREN, screenname, path);
			}
			break;
		case R.id.email_ll:
			DataReport.moreHandle();
			final String finalPath = AppBmpMgr.getInstance().getCurPath();
			File file = new File(finalPath);
			// Offers the current image file to any app that accepts ACTION_SEND, with a generic
			// binary MIME type.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("application/octet-stream");
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(shareIntent);
			break;
		case R.id.homepage_ll:
			// Leaves the screen and clears AppBmpMgr's cache.
			finish();
			AppBmpMgr.getInstance().resetCache();
			break;
		default:
			break;
		}
	}

	private void gotoShare(int platform, String screenname, String path) {
		// ShareEditActivity receives the platform code, the account's screen name and the image
		// path.
		Intent intent = new Intent();
		intent.setClass(this, ShareEditActivity.class);
		intent.putExtra(INTENT_PARAM_PLAT, platform);
		intent.putExtra(INTENT_PARAM_NAME, screenname);
		intent.putExtra(INTENT_PARAM_PATH, path);
		startActivity(intent);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Request 0 comes from the replace button; its "data" extra is a JigsawFileStruct that
			// replaces the selected picture in the curTab view.
			if (resultCode == RESULT_OK && data != null) {
				JigsawFileStruct info = (JigsawFileStruct) data.getExtras()
						.get("data");
				if (info != null) {
					Util.DisplayInfo("onActivityResult fileStruct is " + info);
					switch (curTab) {
					case TAB_TEMPLATE:
						image.changePic(info);
						break;
					case TAB_JOINTING:
						jigsawView.changePic(info);
						break;
					case TAB_FREEJIGSAW:
						mFreeJigsaw.changePic(info);
						break;
					default:
						break;
					}

				}
			}
			break;

		default:
			break;
		}
	}

	private void setTab(int tabId, boolean reInitFlag) {
		// curTab is set before the view is rebuilt so later clicks dispatch to the new mode.
		curTab = tabId;
		if (tabId == TAB_TEMPLATE) {
			// 选中模板
			mMarginGridAdapter.isFreeJigsaw = false;
			mMarginGridAdapter.notifyDataSetChanged();
			btnMargin.setImageResource(R.drawable.jigsaw_button_frame);

			btnTemplate.setBackgroundResource(R.drawable.crop_toolbar_bg);
			mTemplateImage.setImageResource(R.drawable.template_selected);
			// The selected tab gets opaque white text; the other two get the dimmed colour.
			mTemplateText.setTextColor(0xFFFFFFFF);

			btnJointing.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			mJointImage.setImageResource(R.drawable.joint_unselected);
			mJointText.setTextColor(0xFF798089);

			btnFreeJigsaw.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			mFreeJigsawImage.setImageResource(R.drawable.free_jigsaw_unselected);
			mFreeJigsawText.setTextColor(0xFF798089);
			
			changeInnerView(R.id.template_btn, reInitFlag);
		} else if (tabId == TAB_JOINTING) {
			// 选中剪拼
			mMarginGridAdapter.isFreeJigsaw = false;
			mMarginGridAdapter.notifyDataSetChanged();
			btnMargin.setImageResource(R.drawable.jigsaw_button_frame);

			btnTemplate.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			mTemplateImage.setImageResource(R.drawable.template_unselected);
			mTemplateText.setTextColor(0xFF798089);

			btnJointing.setBackgroundResource(R.drawable.crop_toolbar_bg);
			mJointImage.setImageResource(R.drawable.joint_selected);
			mJointText.setTextColor(0xFFFFFFFF);

			btnFreeJigsaw.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			mFreeJigsawImage.setImageResource(R.drawable.free_jigsaw_unselected);
			mFreeJigsawText.setTextColor(0xFF798089);
			
			changeInnerView(R.id.jointing_btn, reInitFlag);
		} else if (tabId == TAB_FREEJIGSAW) {
			// 选中Free Jigsaw
			mMarginGridAdapter.isFreeJigsaw = true;
			mMarginGridAdapter.notifyDataSetChanged();
			btnMargin.setImageResource(R.drawable.jigsaw_button_bg);

			btnTemplate.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			mTemplateImage.setImageResource(R.drawable.template_unselected);
			mTemplateText.setTextColor(0xFF798089);

			btnJointing.setBackgroundResource(R.drawable.toolbar_unselected_bg);
			mJointImage.setImageResource(R.drawable.joint_unselected);
			mJointText.setTextColor(0xFF798089);

			btnFreeJigsaw.setBackgroundResource(R.drawable.crop_toolbar_bg);
			mFreeJigsawImage.setImageResource(R.drawable.free_jigsaw_selected);
			mFreeJigsawText.setTextColor(0xFFFFFFFF);
			
			changeInnerView(R.id.freejigsaw_btn, reInitFlag);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// distanceX is the previous x minus the new x, so a positive value is a leftward move and
		// is ignored. Only rightward drags move the panel back toward the editor.
		if (distanceX > 0) {
			return false;
		}
		if (!beShareStatus()) {
			return false;
		}
		// A rightward move has a negative distanceX; from -160 with distanceX -30 the offset
		// becomes -130, and setPosition clamps it.
		now_pos_x = (int) (now_pos_x - distanceX);
		Util.DisplayInfo("distanceX:" + distanceX + " now_pos_x:" + now_pos_x);
		setPosition();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// The joining view may never have been created, so it is checked; AppBmpMgr's cache is
		// cleared before the activity is torn down.
		if (jigsawView != null) {
			jigsawView.recycleBitmap();
		}
		image.recycleBitmap();
		AppBmpMgr.getInstance().resetCache();
		super.onDestroy();
	}

	/**
	 * 回退键：编辑条显示时先关闭编辑条，否则返回当前图片列表后交给父类处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isEditBarShowing) {
				setEditStatus(false);
				return true;
			}
			// The result is set before the superclass handles the key, so it is already in place
			// when the activity finishes.
			Intent data = new Intent();
			data.putExtra("list", array);
			setResult(Activity.RESULT_OK, data);
		}
		return super.onKeyDown(keyCode, event);
	}
}
