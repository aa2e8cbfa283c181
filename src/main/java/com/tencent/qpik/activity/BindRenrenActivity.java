/*
 * Shows the stored Renren screen name with a logout button, wired in the order findView,
 * setOnClick, init. Logout clears the RENREN_AUTHORIZED flag, calls RenrenManager.logout and
 * finishes, and BindAccountActivity then shows the row as unbound when it resumes.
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
import com.tencent.qpik.engine.RenrenManager;

public class BindRenrenActivity extends Activity implements View.OnClickListener {

	private SharedPreferences.Editor editor;
	private SharedPreferences settings;

	private static final String RENREN_AUTHORIZED = "renren_authorized";
	private static final String RENREN_NAME = "renren_name";
	private ImageButton ibNavbarBack;
	private TextView tvTitle;

	private TextView tvScreenname;
	private Button btnLogout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_renren_layout);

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
		editor = settings.edit();

		tvTitle.setText(getResources().getString(R.string.bind_renren_navbar_title));
		// With no stored name, the label is shown alone; otherwise it is followed by a space and
		// the name.
		String strScreenname = settings.getString(RENREN_NAME, null);
		if (strScreenname != null) {
			tvScreenname.setText(getResources().getString(
					R.string.bound_screenname_text)
					+ " " + strScreenname);
		} else {
			tvScreenname.setText(getResources().getString(
					R.string.bound_screenname_text));
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout_btn:
			logout();
			finish();
			break;
		case R.id.navbar_backbtn:
			finish();
		// The back case falls through into this branch, which only breaks, so the fall-through has
		// no effect.
		default:
			break;
		}
	}

	private void logout() {
		// The flag is cleared only if it was set, while the manager logout runs in both cases.
		if (settings.getBoolean(RENREN_AUTHORIZED, false)) {
			editor.putBoolean(RENREN_AUTHORIZED, false);
			editor.commit();
		}
		RenrenManager.getInstance().logout();
	}
}
