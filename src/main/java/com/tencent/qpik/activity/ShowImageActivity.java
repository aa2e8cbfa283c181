/*
 * Shows the image being edited, opens editing screens for it, steps backward and forward through
 * the versions AppBmpMgr keeps, and slides the image aside to reveal a share panel. The first
 * bitmap is loaded from the image path and cached in AppBmpMgr. Each editor is started for a
 * result, and onActivityResult shows whatever path AppBmpMgr reports last. Sliding is driven by
 * the shared offset now_pos_x: drags change it directly, and on release a worker thread posts
 * MSG_AUTO_SLIDE positions to mHandler. setPosition then applies each position on the UI thread,
 * snapping to 0 (editing) or -slider_w (sharing).
 */
package com.tencent.qpik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.qpik.R;
import com.tencent.qpik.activity.cropimage.CropImageActivity;
import com.tencent.qpik.activity.rotateimage.RotateImageActivity;
import com.tencent.qpik.activity.textimage.TextImageActivity;
import com.tencent.qpik.engine.QZoneManager;
import com.tencent.qpik.engine.RenrenListener;
import com.tencent.qpik.engine.RenrenManager;
import com.tencent.qpik.engine.TWeiboManager;
import com.tencent.qpik.engine.WeiboListener;
import com.tencent.qpik.util.AppBmpMgr;
import com.tencent.qpik.util.Util;

import java.io.File;

/**
 * Acts as its own listener for clicks, gestures, IWXAPI responses and the Renren and Weibo
 * callbacks; the Weibo callbacks and most Renren ones are left empty.
 */
public class ShowImageActivity extends BaseGlorifyActivity  implements IWXAPIEventHandler, GestureDetector.OnGestureListener,
View.OnClickListener, RenrenListener, WeiboListener {
	//UI
	private ImageView showImage;
	/**
	 * imageNowLayout is the panel that setPosition moves sideways; imageNextLayout is sized once
	 * in onCreate to cover the right third of the screen.
	 */
	private FrameLayout imageNowLayout;
	private FrameLayout imageNextLayout;
	private FrameLayout topBar;
	private FrameLayout bottomBar;
	private LinearLayout shareLL;
	private Button	saveAndShareBtn;
	private LinearLayout btnShareWechatSession;
	private LinearLayout btnShareWechatTimeline;
	private	LinearLayout btnShareRenren;
	private LinearLayout btnShareWeiboTencent;
	private LinearLayout btnShareQzone;
	private LinearLayout btnShareEmail;
	private LinearLayout btnHomepage;
	private LinearLayout btnSave;
	private ImageButton backBtn;
	private ImageButton previousEffect;
	private ImageButton nextBtnEffect;
	private LinearLayout cutLL;
	private LinearLayout rotateLL;
	private LinearLayout cosmeticLL;
	private LinearLayout filterLL;
	private LinearLayout frameLL;
	private LinearLayout toneLL;
	private LinearLayout doodleLL;
	private LinearLayout textLL;
	
	//处理界面耗时操作的handler
	private Handler mHandler;
	/**
	 * Key used both to create the IWXAPI instance and to register it in onCreate.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Bounding box in pixels for the thumbnail attached to a WX share message.
	 */
	private static final int THUMB_SIZE = 120;
	private static final String WECHAT_APPID_DEBUG="YOUR_WECHAT_DEBUG_APP_ID";
	private static final String WECHAT_APPID_RELEASE="YOUR_WECHAT_APP_ID";
	// IWXAPI 是第三方app和微信通信的openapi接口
    private	 IWXAPI	api;
    /**
     * Bounding box in pixels that the shared image is fitted into before it is wrapped in a
     * WXImageObject.
     */
    private static final int  PHOTO_SIZE = 960;
	/**
	 * Lowest getWXAppSupportAPI value that timeline sharing accepts; a smaller reported value
	 * shows the unsupported toast instead.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001; 
	
	/**
	 * Preference keys read from the default SharedPreferences; QQ_AUTHORIZED gates both the Qzone
	 * and the Tencent Weibo buttons, and RENREN_AUTHORIZED gates Renren.
	 */
	private static final String QQ_AUTHORIZED = "tencent_qq_authorized";
	private static final String RENREN_AUTHORIZED = "renren_authorized";
	private static final String WEIBO_AUTHORIZED = "weibo_authorized";
	private static final String RENREN_NAME = "renren_name";
	private static final String WEIBO_NAME = "screen_name";
	private static final String QQ_UIN = "tencent_uin";
	private SharedPreferences settings = null;
	private SharedPreferences.Editor editor = null;
	
	/**
	 * Extra keys read by ShareEditActivity; BindQQActivity receives only the platform key.
	 */
	private static final String INTENT_PARAM_NAME = "screenname";
	private static final String INTENT_PARAM_PATH = "path";
	private static final String INTENT_PARAM_PLAT = "platform";
	
	private static final String TAG = "QQImage";
	
	/**
	 * A slide runs CarToonStepMax steps spread over CartoonShowTime, so 500 / 20 gives one
	 * position every 25 ms.
	 */
	private final int CarToonStepMax = 20;//卡通滑动步数
	private final long CartoonShowTime = 500;//卡片动画时间
	
	//当前activity传入的系统跳转radio
	private static int PLAT_QZONE = 1;
	/**
	 * These values travel under INTENT_PARAM_PLAT to ShareEditActivity or BindQQActivity.
	 */
	private static int PLAT_TWEIBO = 2;
	private static int PLAT_WEIBO = 3;
	private static int PLAT_RENREN = 4;
	
	/**
	 * Codes switched on by dealWithBtnClick; onClick maps each editing layout id to one of them.
	 */
	private static final int BTN_CUT_OUT = 0;
	private static final int BTN_REVOLVE = 1;
	private static final int BTN_COSMETIC = 2;
	private static final int BTN_SEPCIAL_EFFECT = 3;
	private static final int BTN_FRAME = 4;
	private static final int BTN_TONING = 5;
	private static final int BTN_DOODLE = 6;
	private static final int BTN_TEXT = 7;
	
	public static int[] btnIcons = new int[]{R.drawable.crop, R.drawable.rotate, R.drawable.beauty, R.drawable.filter, R.drawable.margin ,
		R.drawable.adjust};
	/**
	 * Filled from a string array resource in onCreate; being static, it is shared by every
	 * instance.
	 */
	public static String[] btnNames;
	
	private GestureDetector mygesture = null;
	/**
	 * Horizontal offset of imageNowLayout, kept within [-slider_w, 0] by setPosition, where 0 is
	 * the editing view and -slider_w is the share view.
	 */
	private int now_pos_x = 0;
	private int next_pos_x = 0;
	private int screen_w = 0;
	/**
	 * Height of the image panel, measured lazily by getDrawingHeight; 0 means not yet measured.
	 */
	private int usr_screen_h = 0;
	/**
	 * Distance the image slides, set to a third of the screen width in onCreate.
	 */
	private int slider_w = 0;
	
	/**
	 * What codes mHandler handles: MSG_AUTO_SLIDE carries an Integer position in obj, and
	 * MSG_SAVE_SUCCESS carries nothing.
	 */
	private static final int MSG_AUTO_SLIDE = 0;
	private static final int MSG_SAVE_SUCCESS = 1;
	
	public static final int PLATFORM_TYPE_WEIXIN 		= 0;
	public static final int PLATFORM_TYPE_PENGYOU		= 1;
	public static final int PLATFORM_TYPE_RENREN 		= 2;
	public static final int PLATFORM_TYPE_SINA 			= 3;
	public static final int PLATFORM_TYPE_TENCENTWEIBO 	= 4;
	public static final int PLATFORM_TYPE_QZONE 		= 5;
	public static final int PLATFORM_TYPE_EMAIL 		= 6;
	
	private Bitmap tempBitmap;
	
    /**
     * The handler is created before anything can post to it. findView must run before setOnClick
     * and init, because both use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class has already started finishing, no layout, listeners or image loading
        // are set up.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.showimagelayout);
        
        initHandler();
        btnNames = getResources().getStringArray(R.array.btn_name_array);
        findView();
        setOnClick();
        init();
        
        // mImagePath is inherited and may already be set; only when it is null is the "image_path"
        // intent extra used.
        if (mImagePath == null) {
        	mImagePath = getIntent().getStringExtra("image_path");
        }
        
        
        Util.DisplayInfo("image  path is: "+mImagePath);
        tempBitmap = Util.getOrResizeBitmap(mImagePath, true);
        
        // The loaded path and bitmap become AppBmpMgr's first entry, which the previous and next
        // buttons later move back to.
        AppBmpMgr.getInstance().saveCacheFilePath(mImagePath);	//第一个图片路径
        AppBmpMgr.getInstance().cacheBmp(mImagePath, tempBitmap);//第一个缓存
        
        // If decoding fails, a toast is shown and the image view stays empty, but the path is
        // still recorded above.
        if(tempBitmap != null){
        	showImage.setImageBitmap(tempBitmap);
        }else{
        	Toast.makeText(this, R.string.error_tips_fortest, Toast.LENGTH_SHORT).show();
        }
        
        mygesture = new GestureDetector(this, this);
        
        //调整左右滑动
        WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		// Example: on a 480-pixel-wide screen slider_w is 160, so imageNextLayout becomes 160 wide
		// at x = 320.
		screen_w = display.getWidth();
		slider_w = screen_w/3;
		if (imageNextLayout != null) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) imageNextLayout.getLayoutParams();
			lp.width = slider_w;
			lp.x = slider_w*2;
			imageNextLayout.setLayoutParams(lp);
		}
        
        // 通过WXAPIFactory工厂，获取IWXAPI的实例，并注册到微信
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);
    }
    
    /**
     * The arrow states are refreshed on every resume, because an editor that just returned may
     * have changed AppBmpMgr's history.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setBtnState();
        // The observer registered here is removed in onPause, so Renren authorization results
        // reach this screen only while it is in the foreground.
        RenrenManager renrenManager = RenrenManager.getInstance();
        renrenManager.addObserver(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	RenrenManager renrenManager = RenrenManager.getInstance();
    	renrenManager.removeObserver(this);
    }
    
    /**
     * The share buttons start disabled because the view opens at offset 0. When another app or
     * Qzone launched this screen, the save/share button is relabelled, since its click then
     * returns the image instead of sliding.
     */
    private void init(){
    	settings = PreferenceManager.getDefaultSharedPreferences(this);
    	editor = settings.edit();
    	setShareButtonEnabled(false);
    	
    	if(isInvokedByOtherApp || isInvokedByQzone){
    		saveAndShareBtn.setText(getResources().getString(R.string.share_save_txt));
    	}
    }
    
    private void findView(){
    	showImage = (ImageView)findViewById(R.id.image_content);
    	
    	saveAndShareBtn = (Button)findViewById(R.id.save_share);
    	backBtn = (ImageButton)findViewById(R.id.back);
    	previousEffect = (ImageButton)findViewById(R.id.previous_one);
    	nextBtnEffect = (ImageButton)findViewById(R.id.next_one);
    	
    	btnShareWechatSession = (LinearLayout)findViewById(R.id.wechat_session_ll);
    	btnShareWechatTimeline = (LinearLayout)findViewById(R.id.wechat_timeline_ll);
    	btnShareRenren = (LinearLayout)findViewById(R.id.renren_ll);
    	btnShareWeiboTencent = (LinearLayout)findViewById(R.id.weibo_tencent_ll);
    	btnShareQzone = (LinearLayout)findViewById(R.id.qzone_ll);
    	btnShareEmail = (LinearLayout)findViewById(R.id.email_ll);
    	btnSave = (LinearLayout)findViewById(R.id.save_ll);
    	btnHomepage = (LinearLayout)findViewById(R.id.homepage_ll);
    	
    	imageNowLayout = (FrameLayout)findViewById(R.id.image_now);
    	imageNextLayout = (FrameLayout)findViewById(R.id.image_next);
    	shareLL = (LinearLayout)findViewById(R.id.sharelayout);
    	topBar = (FrameLayout)findViewById(R.id.topbar);
    	bottomBar = (FrameLayout)findViewById(R.id.bottombar);
    	
    	cutLL = (LinearLayout)findViewById(R.id.cut);
    	rotateLL = (LinearLayout)findViewById(R.id.rotate);
    	cosmeticLL = (LinearLayout)findViewById(R.id.cosmetic);
    	filterLL = (LinearLayout)findViewById(R.id.filter);
    	frameLL = (LinearLayout)findViewById(R.id.frame);
    	toneLL = (LinearLayout)findViewById(R.id.tone);
    	doodleLL = (LinearLayout)findViewById(R.id.doodle);
    	textLL = (LinearLayout)findViewById(R.id.text);
    }
    
    /**
     * Each arrow's background is cleared and then set to either the normal or the disabled
     * drawable, according to AppBmpMgr's canBackward and canForward.
     */
    private void setBtnState(){
    	boolean previousEnable = AppBmpMgr.getInstance().canBackward();
    	boolean nextEnable = AppBmpMgr.getInstance().canForward();
    	
    	previousEffect.setBackgroundResource(0);
    	if(!previousEnable){
    		previousEffect.setBackgroundResource(R.drawable.top_pre_btn_disable);
    	}else{
    		previousEffect.setBackgroundResource(R.drawable.top_pre_btn);
    	}
    	
    	nextBtnEffect.setBackgroundResource(0);
    	if(!nextEnable){
    		nextBtnEffect.setBackgroundResource(R.drawable.top_next_btn_disable);
    	}else{
    		nextBtnEffect.setBackgroundResource(R.drawable.top_next_btn);
    	}
    }
    
    private void setOnClick(){
    	saveAndShareBtn.setOnClickListener(this);
    	backBtn.setOnClickListener(this);
    	previousEffect.setOnClickListener(this);
    	nextBtnEffect.setOnClickListener(this);
    	btnSave.setOnClickListener(this);
    	btnShareWechatSession.setOnClickListener(this);
    	btnShareWechatTimeline.setOnClickListener(this);
    	btnShareRenren.setOnClickListener(this);
    	btnShareWeiboTencent.setOnClickListener(this);
    	btnShareQzone.setOnClickListener(this);
    	btnShareEmail.setOnClickListener(this);
    	btnHomepage.setOnClickListener(this);
    	
    	cutLL.setOnClickListener(this);
    	rotateLL.setOnClickListener(this);
    	cosmeticLL.setOnClickListener(this);
    	filterLL.setOnClickListener(this);
    	frameLL.setOnClickListener(this);
    	toneLL.setOnClickListener(this);
    	doodleLL.setOnClickListener(this);
    	textLL.setOnClickListener(this);
    }
    
    /**
     * The save button is not in this set, so it stays clickable whatever the slide state.
     */
    private void setShareButtonEnabled(boolean enable){
    	btnShareWechatSession.setEnabled(enable);
    	btnShareWechatTimeline.setEnabled(enable);
    	btnShareRenren.setEnabled(enable);
    	btnShareWeiboTencent.setEnabled(enable);
    	btnShareQzone.setEnabled(enable);
    	btnShareEmail.setEnabled(enable);
    	btnHomepage.setEnabled(enable);
    }

    /**
     * Opens ShareEditActivity with the platform code, the account's screen name and the image path
     * under the INTENT_PARAM_* keys.
     */
    private void gotoShare(int platform, String screenname, String path){
    	//跳转到分享编辑界面
		Intent intent = new Intent();
		intent.setClass(this, ShareEditActivity.class);
		intent.putExtra(INTENT_PARAM_PLAT, platform);
		intent.putExtra(INTENT_PARAM_NAME, screenname);
		intent.putExtra(INTENT_PARAM_PATH, path);
		startActivity(intent);
    }
    
    /**
     * The Handler is created on the thread that runs onCreate, so the slide and save messages sent
     * from worker threads are applied on the UI thread.
     */
    private void initHandler(){
    	mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case MSG_AUTO_SLIDE:
					//layout位置更新
					now_pos_x = (Integer) msg.obj;
					setPosition();
					break;
				case MSG_SAVE_SUCCESS:
					String savePath = Util.getSavePath(ShowImageActivity.this);
					
					String saveWarn = getResources().getString(R.string.share_save_success) + savePath;
					Toast.makeText(ShowImageActivity.this, saveWarn, Toast.LENGTH_SHORT).show();
					break;

				}
			}
		};
    }
    
    /**
     * On finger-up the panel snaps to the nearer end. With slider_w 160 the threshold is -80: an
     * offset of -90 slides left to -160, and -50 slides right to 0. The event is passed to the
     * gesture detector afterwards either way.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	//判断手指放开操作
		if(event.getAction()==MotionEvent.ACTION_UP){
			//自动滑动
			if(now_pos_x<=slider_w*-1/2){
				SlideLeftCarToon();
			}else if(now_pos_x>slider_w*-1/2){
				SlideRightCarToon();
			}
		}
		return mygesture.onTouchEvent(event);
	}
    
    /**
     * Runs on a new thread and posts 20 positions 25 ms apart. Starting from -100 with step 3, it
     * posts -100, -103, up to -154 at i = 18, and then exactly -160.
     */
    public void SlideLeftCarToon(){
		final int start_x = now_pos_x;
		Thread t = new Thread(new Runnable(){

			@Override
			public void run() {
				Message msg;
				// The step is flipped to positive so start_x - i*step moves left. From -100 with
				// slider_w 160: (-160+100)/20 = -3, flipped to 3.
				int pos_step = (-1*slider_w-start_x)/CarToonStepMax;
				pos_step*=-1;
				
				for(int i=0;i<CarToonStepMax;i++){
					msg = new Message();
					msg.what = MSG_AUTO_SLIDE;
					
					// The last step is forced to -slider_w, because integer division of the step
					// can leave the panel short of the end.
					if(i==(CarToonStepMax - 1)){
						msg.obj = -1*slider_w;
					}else{
						msg.obj = start_x-i*pos_step;
					}
					// Pending positions are dropped so only the newest one is applied.
					mHandler.removeMessages(MSG_AUTO_SLIDE); // 需要删除还未执行到的message队列
					mHandler.sendMessage(msg);
					
					try {
						Thread.sleep(CartoonShowTime/CarToonStepMax);
	            	} catch (InterruptedException e) {
	            		e.printStackTrace();
	            	}
				}		
			}
		});
		
		t.start();
    }
    
    /**
     * Same scheme toward 0, with step -start_x / 20. From -100 the step is 5, giving -100, -95, up
     * to -10 at i = 18, then 0. From 0 the step is 0 and the panel stays put.
     */
    public void SlideRightCarToon(){
    	final int start_x = now_pos_x;
    	Thread t = new Thread(new Runnable(){

			@Override
			public void run() {
				Message msg;
				int pos_step = (-1*start_x)/CarToonStepMax;
				
				for(int i=0;i<CarToonStepMax;i++){
					msg = new Message();
					msg.what = MSG_AUTO_SLIDE;
					
					if(i==(CarToonStepMax - 1)){
						msg.obj = 0;
					}else{
						msg.obj = start_x+i*pos_step;
					}
					mHandler.removeMessages(MSG_AUTO_SLIDE); // 需要删除还未执行到的message队列
					mHandler.sendMessage(msg);
					
					try {
						// 500 / 20 gives a 25 ms pause between posted positions.
						Thread.sleep(CartoonShowTime/CarToonStepMax);
	            	} catch (InterruptedException e) {
	            		e.printStackTrace();
	            	}
				}
				
			}
		});
		
		t.start();
    }
    
	/**
	 * After the cache is trimmed, the matching helper starts an editor for a result with request
	 * code 1; an unknown item still trims the cache but starts nothing.
	 */
	public void dealWithBtnClick(int item){
		
		//清除当前位置之后的缓存
		AppBmpMgr.getInstance().clearPath(mImagePath);
		
		switch(item){					
		
		case BTN_CUT_OUT:
			dealImageCrop();
			break;
		case BTN_COSMETIC:
			dealImageCosmetic();
			break;
		case BTN_REVOLVE:
			dealImageRotate();
			break;
		case BTN_SEPCIAL_EFFECT:
			dealImageFilter();
			break;
		case BTN_FRAME:
			addImageMargin();
			break;
		case BTN_TONING:
			toneImage();
			break;				
		case BTN_DOODLE:
			doodleImage();
			break;
		case BTN_TEXT:
			addTextBubble();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The editor receives the file path, passed through Uri.fromFile and back, under "image-path",
	 * plus "scale" true; nothing starts while mImagePath is null.
	 */
	private void dealImageCrop(){
		
		if (mImagePath != null) {
	        Intent intent = new Intent(this, CropImageActivity.class);
	        intent.putExtra("image-path", Uri.fromFile(new File(mImagePath)).getPath());
	        intent.putExtra("scale", true);
	        startActivityForResult(intent, 1);
		}
    }
    
    private void dealImageRotate(){
    	
    	if (mImagePath != null) {
			Uri mUri = Uri.fromFile(new File(mImagePath));
			Intent intent = new Intent(this, RotateImageActivity.class);
			intent.putExtra("image-path", mUri.getPath());
			startActivityForResult(intent, 1);
		}
    }
    
    /**
     * Uses the same extras and request code as the other editors, so its result goes through the
     * same onActivityResult path.
     */
    private void toneImage(){
    	Intent intent = new Intent(this, ToneActivity.class);
		intent.putExtra("image-path", Uri.fromFile(new File(mImagePath)).getPath());
		intent.putExtra("scale", true);
		startActivityForResult(intent, 1);
    }
    
    private void doodleImage(){
    	Intent intent = new Intent(this, DoodleActivity.class);
		intent.putExtra("image-path", Uri.fromFile(new File(mImagePath)).getPath());
		intent.putExtra("scale", true);
		startActivityForResult(intent, 1);
    	
    }
    
    private void addTextBubble(){
    	if (mImagePath != null) {
			Intent intent = new Intent(this, TextImageActivity.class);
			intent.putExtra("image-path", Uri.fromFile(new File(mImagePath)).getPath());
			intent.putExtra("scale", true);
			startActivityForResult(intent, 1);
		}
    }
    
    private void dealImageFilter(){
    	Intent intent = new Intent(this, FilterActivity.class);
        intent.putExtra("image-path", Uri.fromFile(new File(mImagePath)).getPath());
        intent.putExtra("scale", true);
        startActivityForResult(intent, 1);
    }
    
    private void addImageMargin(){
    	Intent intent = new Intent(this, AddMarginActivity.class);
        intent.putExtra("image-path", Uri.fromFile(new File(mImagePath)).getPath());
        intent.putExtra("scale", true);
        startActivityForResult(intent, 1);
    	
    	
    }
    
    private void dealImageCosmetic() {
		Intent intent = new Intent(this, CosmeticActivity.class);
		intent.putExtra("image-path", Uri.fromFile(new File(mImagePath)).getPath());
		intent.putExtra("scale", true);
		startActivityForResult(intent, 1);
	}
    
    /**
     * Any request code is accepted. On RESULT_OK the newest path in AppBmpMgr is decoded, and
     * mImagePath and the view change only when the decode succeeds, so a failed decode keeps the
     * previous image on screen. Any other result code leaves everything unchanged.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String tmpath=AppBmpMgr.getInstance().getLastPath();
			if(!Util.isStringEmpty(mImagePath)){
				tempBitmap = Util.getOrResizeBitmap(tmpath, true);
				
				if(tempBitmap != null){
					//如果缓存成功了，再改mImagePath
					mImagePath = tmpath;
					showImage.setImageBitmap(tempBitmap);
				}
			}
			
		}
	}
    
    /**
     * The AppBmpMgr cache is reset only when an image path was ever set.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 释放自定义缓存
		if (mImagePath != null) {
			AppBmpMgr.getInstance().resetCache();
		}
	}
    
    /**
     * Builds the request id from the type plus the current millisecond clock, for example "img"
     * followed by those digits; with a null type only the digits are used.
     */
    private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}
    
  	//implement methods of IWXAPIEventHandler
  	@Override
  	public void onReq(BaseReq req) {
  	}
  	
  	/**
  	 * Clamps first; with slider_w 160, an offset of -200 becomes -160 and 30 becomes 0. The bars
  	 * and share buttons change only at the two exact ends, so positions in between keep whatever
  	 * state they had.
  	 */
  	private void setPosition(){
  		if(now_pos_x>0){
  			now_pos_x=0;
  		}else if(now_pos_x<(0-slider_w)){
  			now_pos_x=0-slider_w;
  		}
  		
  		getDrawingHeight();
  		
  		AbsoluteLayout.LayoutParams nowParams = new AbsoluteLayout.LayoutParams(screen_w, usr_screen_h, now_pos_x, 0);
  		imageNowLayout.setLayoutParams(nowParams);
  		
  		if(now_pos_x==0){
  			setShareButtonEnabled(false);
  			if(topBar.getVisibility()==View.INVISIBLE){
  				topBar.setVisibility(View.VISIBLE);
  			}
  			if(bottomBar.getVisibility()==View.INVISIBLE){
  				bottomBar.setVisibility(View.VISIBLE);
  			}
  		}else if(now_pos_x==slider_w*-1){
  			setShareButtonEnabled(true);
  			if(topBar.getVisibility()==View.VISIBLE){
  				topBar.setVisibility(View.INVISIBLE);
  			}
  			if(bottomBar.getVisibility()==View.VISIBLE){
  				bottomBar.setVisibility(View.INVISIBLE);
  			}
  		}
  	}
  	
  	/**
  	 * The height is retried on each call while it is still 0, so a call made before layout, which
  	 * gives 0, does not fix the value.
  	 */
  	private void getDrawingHeight(){
		if(imageNowLayout!=null&&usr_screen_h==0){
			Rect outRect = new Rect();
			imageNowLayout.getDrawingRect(outRect);
			usr_screen_h = outRect.height();
			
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

	/**
	 * distanceX is the previous X minus the current X, so only moves where the finger went right
	 * are applied. Subtracting the negative distance moves the panel toward 0; for example, -160
	 * with distanceX -12 becomes -148. Leftward moves are ignored here, so the share position is
	 * reached through the release snap or the save/share button.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		
		if(distanceX>0){
			
		}else{
			now_pos_x = (int)(now_pos_x-distanceX);
			Util.DisplayInfo("distanceX:"+distanceX+" now_pos_x:"+now_pos_x);
			setPosition();
		}

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Returns true at any offset other than exactly 0, including mid-slide.
	 */
	public boolean beShareStatus(){
		boolean beShare=false;
		if(now_pos_x!=0){
			beShare=true;
		}
		
		return beShare;
	}

	/**
	 * Every branch is keyed on the clicked view's id; an id matched by no case does nothing.
	 */
	@Override
	public void onClick(View v) {
		int id =  v.getId();
		switch(id){
		case R.id.save_share:
			// In both launched-by-another-app cases the current bitmap is decoded on a background
			// job and handed to the inherited callback, and the break skips the slide below.
			if(isInvokedByOtherApp){
				Util.startBackgroundJob(ShowImageActivity.this, null, getResources().
						getString(R.string.share_save_wait), new Runnable() {
					public void run() {
						Bitmap b = Util.getOrResizeBitmap(AppBmpMgr.getInstance().getCurPath(),true);
						callbackInvokingApp(b);
					}
				}, mHandler);
				
				break;
			}
			
			if(isInvokedByQzone){
				Util.startBackgroundJob(ShowImageActivity.this, null, getResources().
						getString(R.string.share_save_wait), new Runnable() {
					public void run() {
						Bitmap b = Util.getOrResizeBitmap(AppBmpMgr.getInstance().getCurPath(),true);
						callbackInvokingQzone(b);
					}
				}, mHandler);
				
				break;
			}
			
			// The bars are hidden and the share buttons enabled before the animation starts,
			// rather than waiting for setPosition to reach -slider_w.
			topBar.setVisibility(View.INVISIBLE);
			bottomBar.setVisibility(View.INVISIBLE);
			setShareButtonEnabled(true);
			SlideLeftCarToon();
			break;
		case R.id.save_ll:
			// The file is saved off the UI thread; the success toast with the save folder comes
			// back through mHandler's MSG_SAVE_SUCCESS case.
			Util.startBackgroundJob(ShowImageActivity.this, null, getResources().
					getString(R.string.share_save_wait), new Runnable() {
				public void run() {
					Bitmap b = Util.getOrResizeBitmap(AppBmpMgr.getInstance().getCurPath(),true);
					
					saveOutput(b,false);
					mHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
				}
			}, mHandler);
			
			break;
		case R.id.wechat_session_ll:{
			// 检查微信Api是否存在
			if (!api.isWXAppInstalled()) {
				Toast.makeText(this, 
						getResources().getString(R.string.wechatnotinstalled), 
			             Toast.LENGTH_LONG).show();
				break;
			}
			
			// The bitmap comes from AppBmpMgr's current path, not from mImagePath.
			String path = AppBmpMgr.getInstance().getCurPath();
			
			//先缩放bitamp再转成二进制数组，而不是一起接封装到WXImageObject类中再放到Message中
			Bitmap b = Util.getOrResizeBitmap(path,true);
			
			// 用WXImageObject对象初始化一个WXMediaMessage对象
			Bitmap srcBmp = Util.correctImageToFitIn(b, PHOTO_SIZE, PHOTO_SIZE);
			WXImageObject imgObj = new WXImageObject(srcBmp);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			
			// The thumbnail is cut from b before b is recycled; both sizes are derived from the
			// same decoded bitmap.
			Bitmap thumbBmp = Util.correctImageToFitIn(b, THUMB_SIZE, THUMB_SIZE);
			srcBmp.recycle();
			b.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			int thumbDataLen=msg.thumbData.length;
			Log.v(TAG, "thumbDataLen = "+thumbDataLen);
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The "img" prefix plus the clock value gives each request its own transaction id.
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			
			
			api.sendReq(req);
			
			break;
		}
		// Same steps as the session share, with an extra support-level check and the timeline
		// scene.
		case R.id.wechat_timeline_ll:{
			// 检查微信Api是否存在
			if (!api.isWXAppInstalled()) {
				Toast.makeText(this, 
						getResources().getString(R.string.wechatnotinstalled), 
			             Toast.LENGTH_LONG).show();
				break;
			}
			
			int wxSdkVersion = api.getWXAppSupportAPI();
			if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
				Toast.makeText(this, 
						getResources().getString(R.string.wechat_timeline_unsupported), 
			             Toast.LENGTH_LONG).show();
				break;
			}
			
			
			String path = AppBmpMgr.getInstance().getCurPath();
			
			Bitmap b = Util.getOrResizeBitmap(path,true);
			
			Bitmap srcBmp = Util.correctImageToFitIn(b, PHOTO_SIZE, PHOTO_SIZE);
			
			// 初始化一个WXImageObject对象，用它初始化一个WXMediaMessage对象
			WXImageObject imgObj = new WXImageObject(srcBmp);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			
			Bitmap thumbBmp = Util.correctImageToFitIn(b, THUMB_SIZE, THUMB_SIZE);
			srcBmp.recycle();
			b.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			
			int thumbDataLen=msg.thumbData.length;
			Log.v(TAG, "thumbDataLen = "+thumbDataLen);
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene =  SendMessageToWX.Req.WXSceneTimeline;
			
			api.sendReq(req);
			
			break;
		}
		case R.id.qzone_ll:{
			// When the account is not yet authorized, the bind screen opens with PLAT_QZONE and
			// the share is not started; the user has to press the button again after binding.
			if(!settings.getBoolean(QQ_AUTHORIZED, false)){
				Intent intent = new Intent();
				intent.setClass(this, BindQQActivity.class);
				intent.putExtra(INTENT_PARAM_PLAT, PLAT_QZONE);
				startActivity(intent);
				break;
			}
			String path = AppBmpMgr.getInstance().getCurPath();
			String name = QZoneManager.getInstance().getPtfmScreenName();
			gotoShare(PLAT_QZONE, name, path);		
			break;
		}
		case R.id.weibo_tencent_ll:{
			// Uses the same QQ_AUTHORIZED flag as Qzone, but sends PLAT_TWEIBO to the bind screen.
			if(!settings.getBoolean(QQ_AUTHORIZED, false)){
				Intent intent = new Intent();
				intent.setClass(this, BindQQActivity.class);
				intent.putExtra(INTENT_PARAM_PLAT, PLAT_TWEIBO);
				startActivity(intent);
				break;
			}
			
			String path = AppBmpMgr.getInstance().getCurPath();
			String name = TWeiboManager.getIntance().getPtfmScreenName();
			gotoShare(PLAT_TWEIBO, name, path);		
			break;
		}
		case R.id.renren_ll:{
			
			RenrenManager renrenManager = RenrenManager.getInstance();
			// When not authorized, authorization is started and this click ends; the share then
			// continues in onRenrenAuthorizeSucceed.
			if(!settings.getBoolean(RENREN_AUTHORIZED, false)){	
				//认证，回调认证成功/失败
				renrenManager.authorize(this);
				
				break;
			}
			String path = AppBmpMgr.getInstance().getCurPath();
			Log.v(TAG, "path = "+path);
			String name = renrenManager.getPtfmScreenName();
			gotoShare(PLAT_RENREN, name, path);		
			break;
		}
		case R.id.email_ll:{
			String path = AppBmpMgr.getInstance().getCurPath();
			
			File file = new File(path);
			// Sends the file as a generic byte stream with ACTION_SEND and no chooser, so the
			// system decides which app handles it.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("application/octet-stream");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(intent);
			break;
		}
		case R.id.homepage_ll:{
			
			// finish is called before the cache reset; the Back button branch below follows the
			// same order.
			finish();
			// 释放自定义缓存
			AppBmpMgr.getInstance().resetCache();
			
			break;
		}
		case R.id.previous_one:{
			//加载前一张bitmap图片
			String tmpPath=AppBmpMgr.getInstance().getPreviousPath();
			setBtnState();
			Bitmap bpre=null;
			if(null != mImagePath){
				bpre=AppBmpMgr.getInstance().getBitmapFromCache(tmpPath);
			}
			
			if(bpre!=null){
				showImage.setImageBitmap(bpre);
				mImagePath=tmpPath;
			}
			
			break;
		}
		case R.id.next_one:{
			//加载后一张bitmap图片
			String tmpPath=AppBmpMgr.getInstance().getNextPath();
			setBtnState();
			Bitmap bnext=null;
			if(null != mImagePath){
				bnext=AppBmpMgr.getInstance().getBitmapFromCache(tmpPath);
			}
			
			if(bnext!=null){
				showImage.setImageBitmap(bnext);
				mImagePath=tmpPath;
			}
			
			break;
		}
		case R.id.back:{
			finish();
			// 释放自定义缓存
			AppBmpMgr.getInstance().resetCache();
			
			break;
		}
		case R.id.cut: {
			dealWithBtnClick(BTN_CUT_OUT);
			break;
		}
		case R.id.rotate: {
			dealWithBtnClick(BTN_REVOLVE);
			break;
		}
		case R.id.cosmetic: {
			dealWithBtnClick(BTN_COSMETIC);
			break;
		}
		case R.id.filter: {
			dealWithBtnClick(BTN_SEPCIAL_EFFECT);
			break;
		}
		case R.id.frame: {
			dealWithBtnClick(BTN_FRAME);
			break;
		}
		case R.id.doodle: {
			dealWithBtnClick(BTN_DOODLE);
			break;
		}
		case R.id.tone: {
			dealWithBtnClick(BTN_TONING);
			break;
		}
		case R.id.text:{
			dealWithBtnClick(BTN_TEXT);
			break;
		}
		}
		
	}

	@Override
	public void onWeiboAuthorizeSucceed() {
		
	}

	@Override
	public void onWeiboAuthorizeFail() {
		
	}

	@Override
	public void onWeiboShareSucceed() {
		
	}

	@Override
	public void onWeiboShareFail() {
		
	}

	@Override
	public void onWeiboShareDoing() {
		
	}

	@Override
	public void onRenrenAuthorizeSucceed() {
		// Posted to the UI thread so that ShareEditActivity is started there, whichever thread
		// delivers the callback.
		runOnUiThread(new Runnable() {
			public void run() {
				String path = AppBmpMgr.getInstance().getCurPath();
				Log.v(TAG, "path = "+path);
				String name = RenrenManager.getInstance().getPtfmScreenName();
				
				gotoShare(PLAT_RENREN, name, path);	
			}
		});
	}

	@Override
	public void onRenrenAuthorizeFail() {
		
	}

	@Override
	public void onRenrenShareSucceed() {
		
	}

	@Override
	public void onRenrenShareFail() {
		
	}

	@Override
	public void onRenrenShareDoing() {
		
	}
	
	/**
	 * 键盘事件响应,退出键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		final int action = event.getAction();
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Only key-down is handled. The event reaches super.onKeyDown unless the quit
				// question is shown.
				if (action == KeyEvent.ACTION_DOWN) {
					
					// 缓存栈为空时弹出退出确认，否则释放缓存
					if (!isInvokedByOtherApp) {
						// An empty AppBmpMgr asks for confirmation and consumes the key. Otherwise
						// the cache is reset before the key goes on to super.onKeyDown.
						if (AppBmpMgr.getInstance().isEmpty()) {
							showWarningDialog();
							return true;
						} else {
							// 释放自定义缓存
							AppBmpMgr.getInstance().resetCache();
						}
					}
				}
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Confirming finishes the screen and resets the cache; cancelling only closes the dialog.
	 */
	void showWarningDialog() {
		new AlertDialog.Builder(this)
		.setMessage(R.string.dialog_quit_tips)
		.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
				// 释放自定义缓存
				AppBmpMgr.getInstance().resetCache();
			}
		})
		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create().show();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Maps the response code to a message: success, cancel and auth-denied have their own
		// strings, and every other code shows errcode_unknown.
		int result = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	

}
