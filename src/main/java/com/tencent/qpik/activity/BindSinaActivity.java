/*
 * Shows the Weibo screen name saved in the default shared preferences and lets the user unbind or
 * go back. init reads the "screen_name" preference into the label, and the logout button clears
 * the "weibo_authorized" flag before closing the screen. The back button closes the screen without
 * changing anything.
 */
package com.tencent.qpik.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.qpik.R;

public class BindSinaActivity extends Activity implements View.OnClickListener {
	private TextView tvTitle;
	private ImageButton ibNavbarBack;
	private Button btnLogout;
	private TextView tvScreenname;
	private static final String WEIBO_NAME = "screen_name";
	private static final String WEIBO_AUTHORIZED = "weibo_authorized";
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	/**
	 * The order matters: findView must fill the view fields before setOnClick and init use them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_sina_layout);
		findView();
		setOnClick();
		init();
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.navbar_title);
		ibNavbarBack = (ImageButton) findViewById(R.id.navbar_backbtn);
		tvScreenname = (TextView) findViewById(R.id.bound_screenname);
		btnLogout = (Button) findViewById(R.id.logout_btn);
	}

	private void setOnClick() {
		btnLogout.setOnClickListener(this);
		ibNavbarBack.setOnClickListener(this);
	}

	private void init() {
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor is kept for the life of the screen so that logout can write through it later.
		editor = settings.edit();
		tvTitle.setText(getResources().getString(R.string.bind_sina_navbar_title));
		String screenName = settings.getString(WEIBO_NAME, null);
		// A null name means none was ever saved, so the label shows the bare text with no trailing
		// space.
		if (null != screenName) {
			tvScreenname.setText(getResources().getString(R.string.bound_screenname_text)+" "+screenName);
		}else{
			tvScreenname.setText(getResources().getString(R.string.bound_screenname_text));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.logout_btn:
			logout();
			// The screen closes after logout even when the flag was already false and nothing was
			// written.
			finish();
			break;
		case R.id.navbar_backbtn:
			finish();
			break;
		default:
			break;
		}
	}
	private void logout() {
		// Only the authorized flag is reset; "screen_name" stays stored, so this screen would
		// still show the old name if opened again.
		if(settings.getBoolean(WEIBO_AUTHORIZED, false )){
			editor.putBoolean(WEIBO_AUTHORIZED, false);
			editor.commit();
		}
	}
}
