/*
 * Lets the user write a caption and post one image to the single platform chosen by the launching
 * intent. onCreate finds the views, presets the caption and its 144-character counter, and wires
 * the buttons. onResume reads the platform code, screen name and image path from the intent, shows
 * them with a thumbnail and registers the activity with all four platform managers; onPause
 * unregisters it again. Pressing share passes the text and path to the manager matching the
 * platform code. That manager then calls back the matching Doing, Succeed or Fail method, which
 * shows or dismisses one shared progress dialog, toasts the result and closes the screen on
 * success.
 */
package com.tencent.qpik.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qpik.R;
import com.tencent.qpik.engine.QZoneListener;
import com.tencent.qpik.engine.QZoneManager;
import com.tencent.qpik.engine.RenrenListener;
import com.tencent.qpik.engine.RenrenManager;
import com.tencent.qpik.engine.TWeiboListener;
import com.tencent.qpik.engine.TWeiboManager;
import com.tencent.qpik.engine.WeiboListener;
import com.tencent.qpik.engine.WeiboManager;
import com.tencent.qpik.util.Util;

/**
 * Implements all four listener interfaces so one instance can observe every manager, though the
 * share button calls only the manager that matches iPlatform.
 */
public class ShareEditActivity extends Activity implements QZoneListener, TWeiboListener, WeiboListener, RenrenListener{
    /**
     * Intent extra keys read in onResume: the platform code is read as an int, and the screen name
     * and image path as strings.
     */
    private static final String INTENT_PARAM_PLAT = "platform";
    private static final String INTENT_PARAM_NAME = "screenname";
    private static final String INTENT_PARAM_PATH = "path";
    
    private TextView tvPlatform;
    private TextView tvScreenname;
    private Button backBtn;
    private Button shareBtn;
    private EditText etContent;
    private TextView num;
    private ImageView ivThumb;
    
    /**
     * Platform code from the intent, or 0 when the extra is absent. 0 matches none of the PLAT_
     * values, so no platform label is set and pressing share calls no manager.
     */
    private int iPlatform;
    private String sScreenname;
    private String sPath;
    
    /**
     * Platform codes expected in the platform extra, compared both in onResume for the label and
     * in the share handler for the target manager.
     */
    private static int PLAT_QZONE = 1;
    private static int PLAT_TWEIBO = 2;
    private static int PLAT_WEIBO = 3;
    private static int PLAT_RENREN = 4;
    
    private TextWatcher twContent;
    
    
    private static final String TAG = "QQImage";
    
    /**
     * One limit drives both the LengthFilter set in setEditMaxLen and the remaining-character
     * counter in the text watcher.
     */
    private static int MAX_CONTENT_LEN = 144;
    
    /**
     * Single progress dialog shared by all platforms; the Doing callbacks assign it, and the
     * result callbacks dismiss it only if it exists and is still showing.
     */
    private ProgressDialog dlgWait;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareeditlayout);
        // Views are looked up first because init and setClick dereference them.
        findView();
        init();
        setClick();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The intent is reread on every resume, so the label, screen name and thumbnail are
        // rebuilt each time the screen returns to the foreground.
        iPlatform = getIntent().getIntExtra(INTENT_PARAM_PLAT, 0);
        sScreenname = getIntent().getStringExtra(INTENT_PARAM_NAME);
        sPath = getIntent().getStringExtra(INTENT_PARAM_PATH);
        
        // 设置平台名称文字
        if(iPlatform == PLAT_QZONE){
            tvPlatform.setText("QQ空间");
        } else if(iPlatform == PLAT_TWEIBO){
            tvPlatform.setText("腾讯微博");
        } else if(iPlatform == PLAT_WEIBO){
            tvPlatform.setText("新浪微博");
        } else if(iPlatform == PLAT_RENREN){
            tvPlatform.setText("人人网");
        }
        
        tvScreenname.setText(sScreenname);
        Bitmap thumb = Util.getOrResizeBitmap(sPath, true);
        ivThumb.setImageBitmap(thumb);
        
        // add listener
        QZoneManager.getInstance().init(this);
        QZoneManager.getInstance().addObserver(this);
        TWeiboManager.getIntance().addObserver(this);
        RenrenManager.getInstance().addObserver(this);
        WeiboManager.getInstance().addObserver(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        QZoneManager.getInstance().removeObserver(this);
        TWeiboManager.getIntance().removeObserver(this);
        RenrenManager.getInstance().removeObserver(this);
        WeiboManager.getInstance().removeObserver(this);
    }
    
    private void findView(){
        tvPlatform = (TextView)findViewById(R.id.platform);
        tvScreenname = (TextView)findViewById(R.id.username);
        backBtn = (Button)findViewById(R.id.backbtn);
        shareBtn = (Button)findViewById(R.id.sharebtn);
        etContent = (EditText)findViewById(R.id.content);
        num = (TextView)findViewById(R.id.num);
        ivThumb = (ImageView)findViewById(R.id.iv);
    }
    
    private void init(){
        twContent = new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining count is the limit minus the current length, e.g. 20 characters leave
                // 124. Negative values are not displayed, and the LengthFilter already keeps the
                // text at or below 144 characters.
                int length = MAX_CONTENT_LEN - etContent.getText().length();
                if(length >= 0){
                    String strLen = Integer.toString(length);
                    ShareEditActivity.this.num.setText(strLen);
                }
            }
            
        };
        
        // The preset tag is 14 characters and is set before the watcher is attached, so the
        // watcher does not run for it. The counter is therefore written by hand as 144 - 14 = 130.
        etContent.setText("#QQ影像Android版#");
        etContent.addTextChangedListener(twContent);
        num.setText("130");
        // Caps the field at MAX_CONTENT_LEN and focuses it, giving the soft-keyboard request that
        // follows a focused target.
        setEditMaxLen(etContent, MAX_CONTENT_LEN);
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(etContent, 0);
    }
    
    private void setClick(){
        backBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
            
        });
        
        shareBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            	
            	String content = etContent.getText().toString();
            	
                if(content == null){
                	Log.v(TAG, "content = " + content);
                }
                // Only the manager matching the platform code is asked to share; the outcome comes
                // back later through this activity's listener methods.
                if(iPlatform == PLAT_QZONE){
                    QZoneManager.getInstance().shareQZone(etContent.getText().toString(), sPath);
                } else if(iPlatform == PLAT_TWEIBO){
                    TWeiboManager.getIntance().shareTWeibo(etContent.getText().toString(), sPath);
                } else if(iPlatform == PLAT_WEIBO){
                    WeiboManager.getInstance().shareWeibo(etContent.getText().toString(), sPath);
                } else if(iPlatform == PLAT_RENREN){
                    RenrenManager.getInstance().shareRenren(etContent.getText().toString(), sPath);
                }
            }
            
        });
    }
    
    private void setEditMaxLen(EditText editText, int len){
        // Replaces any existing filters with a single length filter, then makes the field
        // focusable with a visible cursor and requests focus.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
        editText.setCursorVisible(true);
        editText.setFocusable(true);
        editText.requestFocus();
    }
    
    @Override
    public void onQZoneShareSucceed() {
        Log.v(TAG, "onQZoneShareSucceed");
        // Posted through runOnUiThread so the dialog and toast are handled on the UI thread
        // whichever thread calls back. On success the screen closes after the toast.
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if(dlgWait != null && dlgWait.isShowing()){
                    dlgWait.dismiss();
                }
                Toast.makeText(ShareEditActivity.this, getResources().getString(R.string.toast_send_succeed), Toast.LENGTH_LONG).show();
                ShareEditActivity.this.finish();
            }
            
        });
    }

    @Override
    public void onQZoneShareFail() {
        Log.v(TAG, "QZoneShareFail");
        // On failure the dialog is dismissed and a toast is shown, but the screen stays open so
        // the user can edit the text and press share again.
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if(dlgWait != null && dlgWait.isShowing()){
                    dlgWait.dismiss();
                }
                Toast.makeText(ShareEditActivity.this, getResources().getString(R.string.toast_send_fail), Toast.LENGTH_LONG).show();
            }
            
        });
    }

    @Override
    public void onTWeiboShareSucceed() {
        Log.v(TAG, "onTWeiboShareSucceed");
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
            	if(dlgWait != null && dlgWait.isShowing()){
                    dlgWait.dismiss();
                }
                Toast.makeText(ShareEditActivity.this, getResources().getString(R.string.toast_send_succeed), Toast.LENGTH_LONG).show();
                ShareEditActivity.this.finish();
            }
            
        });
    }

    @Override
    public void onTWeiboShareFail() {
        Log.v(TAG, "onTWeiboShareFail");
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
            	if(dlgWait != null && dlgWait.isShowing()){
                    dlgWait.dismiss();
                }
                Toast.makeText(ShareEditActivity.this, getResources().getString(R.string.toast_send_fail), Toast.LENGTH_LONG).show();
            }
            
        });
    }

    /**
     * Weibo authorisation results need no handling on this screen; only share results are acted
     * on.
     */
    @Override
    public void onWeiboAuthorizeSucceed() {
        
    }

    @Override
    public void onWeiboAuthorizeFail() {
        
    }

    @Override
    public void onWeiboShareSucceed() {
        Log.v(TAG, "onWeiboShareSucceed");
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if(dlgWait != null && dlgWait.isShowing()){
                    dlgWait.dismiss();
                }
                Toast.makeText(ShareEditActivity.this, getResources().getString(R.string.toast_send_succeed), Toast.LENGTH_LONG).show();
                ShareEditActivity.this.finish();
            }
            
        });
    }

    @Override
    public void onWeiboShareFail() {
        Log.v(TAG, "onWeiboShareFail");
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(dlgWait != null && dlgWait.isShowing()){
                    dlgWait.dismiss();
                }
                Toast.makeText(ShareEditActivity.this, getResources().getString(R.string.toast_send_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Renren authorisation results are likewise ignored here.
     */
    @Override
    public void onRenrenAuthorizeSucceed() {
        
    }

    @Override
    public void onRenrenAuthorizeFail() {
        
    }

    @Override
    public void onRenrenShareSucceed() {
        // Mirrors the other success handlers without a log line: dismiss the dialog, toast, then
        // finish.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(dlgWait != null && dlgWait.isShowing()){
                    dlgWait.dismiss();
                }
                Toast.makeText(ShareEditActivity.this, getResources().getString(R.string.toast_send_succeed), Toast.LENGTH_LONG).show();
                ShareEditActivity.this.finish();
            }
        });
    }

    @Override
    public void onRenrenShareFail() {
        // Mirrors the other failure handlers: dismiss the dialog and toast, but stay on the
        // screen.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(dlgWait != null && dlgWait.isShowing()){
                    dlgWait.dismiss();
                }
                Toast.makeText(ShareEditActivity.this, getResources().getString(R.string.toast_send_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRenrenShareDoing() {
        
    	// Shows the dialog directly rather than through runOnUiThread, so this callback has to
    	// arrive on the UI thread. The dialog is indeterminate and can be cancelled with the back
    	// key, but a touch outside it does not close it.
    	dlgWait = ProgressDialog.show(this, "", getResources().getString(R.string.wait_dlg_sending), true, true);
    	dlgWait.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onWeiboShareDoing() {
        // Same dialog as in onRenrenShareDoing, also created directly on the calling thread.
        dlgWait = ProgressDialog.show(this, "", getResources().getString(R.string.wait_dlg_sending), true, true);
        dlgWait.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onTWeiboShareDoing() {
        // Posted to the UI thread, as in onQZoneShareDoing, so this callback may arrive from any
        // thread.
        runOnUiThread(new Runnable(){

			@Override
			public void run() {
				dlgWait = ProgressDialog.show(ShareEditActivity.this, "", getResources().getString(R.string.wait_dlg_sending), true, true);
				dlgWait.setCanceledOnTouchOutside(false);
			}
        	
        });
    }

    @Override
    public void onQZoneShareDoing() {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	dlgWait = ProgressDialog.show(ShareEditActivity.this, "", getResources().getString(R.string.wait_dlg_sending), true, true);
            	dlgWait.setCanceledOnTouchOutside(false);
            }
        });
    }
}
