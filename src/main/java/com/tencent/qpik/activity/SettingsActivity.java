/*
 * Settings screen with rows for account binding, feedback, about and the image save path, plus a
 * back button. onCreate runs findView, setOnClick and init in that order. Each click either
 * finishes or starts another activity. The save-path row opens FileBrowser for a result, and a
 * returned path is stored in the default SharedPreferences and shown in the path label.
 */
package com.tencent.qpik.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qpik.R;
import com.tencent.qpik.data.QpikMessage;
import com.tencent.qpik.settings.FileBrowser;
import com.tencent.qpik.util.Util;

/**
 * 设置界面：<br>
 *  1.账号关联、意见反馈和关于入口<br>
 *  2.对保存图片路径进行设置
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * The same key names the extra read from FileBrowser's result and the preference entry written
	 * with the chosen path.
	 */
	public static final String SAVE_PATH = "save_path";

	private RelativeLayout rlAccount;
	private RelativeLayout rlFeedback;
	private RelativeLayout rlAbout;
	
	private RelativeLayout rlPath;
	private TextView tvTitle;
	private ImageButton btnNavbarBack;// 导航栏返回按钮
	
	private TextView tvSavePath;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingslayout);
		// findView must run first because setOnClick and init use the fields it fills; calling
		// them earlier would throw a NullPointerException.
		findView();
		setOnClick();
		init();
	}
	
	/**
	 * 初始化界面相关所有数据
	 */
	private void init() {
		// 显示“设置”页面标题
		tvTitle.setText(getResources().getString(R.string.setting_title));
		
		// 初始化保存图片路径显示
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
		// The path shown comes from Util.getSavePath, not from a direct read of the SAVE_PATH
		// preference in this method.
		String savePath = Util.getSavePath(this);
		tvSavePath.setText(savePath);
	}

	/**
	 * 控件初始化
	 */
	private void findView() {
		rlAccount = (RelativeLayout) this.findViewById(R.id.account);
		rlFeedback = (RelativeLayout) this.findViewById(R.id.feedback);
		rlAbout = (RelativeLayout) this.findViewById(R.id.about);
		
		tvTitle = (TextView) this.findViewById(R.id.navbar_title);
		btnNavbarBack = (ImageButton) this.findViewById(R.id.navbar_backbtn);

		rlPath = (RelativeLayout) this.findViewById(R.id.path); // 保存地址
		tvSavePath = (TextView) this.findViewById(R.id.pathtext); // 保存地址显示
	}

	/**
	 * 添加事件监听
	 */
	private void setOnClick() {
		rlAccount.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		rlAbout.setOnClickListener(this);
		btnNavbarBack.setOnClickListener(this);
		
		rlPath.setOnClickListener(this); // 保存地址
	}

	@Override
	public void onClick(View v) {
		// The click is routed by view id; the ids match the views given this activity as their
		// listener in setOnClick.
		switch (v.getId()) {
		case R.id.navbar_backbtn: // 返回按钮
			this.finish();
			break;

		case R.id.account: // 账号关联
			Util.DisplayInfo("click account");
			Intent intent = new Intent();
			intent.setClass(this, BindAccountActivity.class);
			this.startActivity(intent);
			break;

		case R.id.path: // 保存地址
			Intent intentPath = new Intent();
			intentPath.setClass(this, FileBrowser.class);
			// The request code from QpikMessage identifies this round trip when FileBrowser
			// returns to onActivityResult.
			this.startActivityForResult(intentPath, QpikMessage.REQUEST_GET_SAVE_PATH);
			break;

		case R.id.feedback: // 意见反馈
			Util.DisplayInfo("click feedback");
			Intent intentFeedback = new Intent();
			intentFeedback.setClass(this, FeedbackActivity.class);
			this.startActivity(intentFeedback);
			break;

		case R.id.about: // 关于我们
			Util.DisplayInfo("click about");
			Intent intentAbout = new Intent();
			intentAbout.setClass(this, AboutActivity.class);
			this.startActivity(intentAbout);
			break;
		}

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 保存地址的返回值
		case QpikMessage.REQUEST_GET_SAVE_PATH:
			// 确定保存
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String savePath = bundle.getString(SAVE_PATH);
				Util.DisplayInfo("onActivityResult save_path is " + savePath);
				// A result without a save_path extra is ignored, so no null is written to the
				// preferences.
				if (null != savePath) {
					// 将新的保存图片地址写入共享首选项
					SharedPreferences.Editor SPE = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
					SPE.putString(SAVE_PATH, savePath);
					// commit() writes the preference at once, before the label changes to the new
					// path.
					SPE.commit();
					
					// 显示保存图片新地址
					tvSavePath.setText(savePath);
				}
			}
			break;


		// Results for any other request code are ignored.
		default:
			break;
		}
	}

}
