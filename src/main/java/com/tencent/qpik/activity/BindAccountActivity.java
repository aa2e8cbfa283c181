/*
 * Shows one row for each of three accounts, each with an icon and a label for its bound or unbound
 * state, read from boolean flags in the default SharedPreferences. onResume registers this
 * activity as an observer with the RenrenManager and WeiboManager singletons and repaints every
 * row, and onPause unregisters it. Tapping an unbound Weibo or Renren row starts authorization
 * through its manager. Tapping a bound row opens the matching detail activity. The QQ row always
 * opens BindQQActivity. Authorization results come back through the listener callbacks, and each
 * callback posts its UI work with runOnUiThread.
 */
package com.tencent.qpik.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qpik.R;
import com.tencent.qpik.engine.RenrenListener;
import com.tencent.qpik.engine.RenrenManager;
import com.tencent.qpik.engine.WeiboListener;
import com.tencent.qpik.engine.WeiboManager;

public class BindAccountActivity extends Activity implements View.OnClickListener,
		WeiboListener, RenrenListener {

	private static final String TAG = "QQImage";

	/**
	 * These preference key strings must match the ones in BindQQActivity and BindRenrenActivity,
	 * because those screens clear the same flags on logout.
	 */
	private static final String QQ_AUTHORIZED = "tencent_qq_authorized";
	private static final String WEIBO_AUTHORIZED = "weibo_authorized";
	private static final String RENREN_AUTHORIZED = "renren_authorized";

	private static final String QQ_UIN = "tencent_uin";
	private static final String WEIBO_NAME = "screen_name";
	private static final String RENREN_NAME = "renren_name";
	private static final String RENREN_KEY = "renren_key";

	private RelativeLayout rlQQ;
	private RelativeLayout rlSinaWeibo;
	private RelativeLayout rlRenren;

	private ImageView ivQQ;
	private ImageView ivWeibo;
	private ImageView ivRenren;

	private TextView tvQQ;
	private TextView tvWeibo;
	private TextView tvRenren;

	private TextView tvTitle;
	private ImageButton ibNavbarBack;

	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	private RenrenManager renrenMgr;

	/**
	 * Gates the start of authorization: onClick clears it just before calling authorize, so
	 * repeated taps start only one flow. Only onWindowFocusChanged sets it again, so an authorize
	 * failure alone does not re-enable the rows.
	 */
	private boolean key = true;

	/**
	 * findView must run first, because setOnClick and init dereference the views. init must run
	 * before onResume, which uses settings and renrenMgr.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_account_layout);

		findView();
		setOnClick();
		init();
	}

	/**
	 * Rows are rebuilt on every resume, so a logout done in BindQQActivity or BindRenrenActivity
	 * shows when the user comes back. Adding the observers here and removing them in onPause
	 * limits callbacks to the time the activity is in the foreground.
	 */
	protected void onResume() {
		super.onResume();

		renrenMgr.addObserver(this);
		WeiboManager.getInstance().addObserver(this);

		if (!settings.getBoolean(QQ_AUTHORIZED, false)) {
			ivQQ.setImageDrawable(getResources()
					.getDrawable(R.drawable.qq_normal));
			tvQQ.setText(getResources().getString(
					R.string.bind_account_notbound));
		} else {
			ivQQ.setImageDrawable(getResources()
					.getDrawable(R.drawable.qq_press));
			// If the flag is true but no uin is stored, the icon shows the pressed state while the
			// label falls back to the not-bound text.
			tvQQ.setText(settings.getString(QQ_UIN,
					getResources().getString(R.string.bind_account_notbound)));
		}

		if (!settings.getBoolean(WEIBO_AUTHORIZED, false)) {

			ivWeibo.setImageDrawable(getResources().getDrawable(
					R.drawable.sina_normal));
			tvWeibo.setText(getResources().getString(
					R.string.bind_account_notbound));
		} else {
			ivWeibo.setImageDrawable(getResources().getDrawable(
					R.drawable.sina_press));
			tvWeibo.setText(settings.getString(WEIBO_NAME, getResources()
					.getString(R.string.bind_account_notbound)));
		}

		if (!settings.getBoolean(RENREN_AUTHORIZED, false)) {
			ivRenren.setImageDrawable(getResources().getDrawable(
					R.drawable.renren_normal));
			tvRenren.setText(getResources().getString(
					R.string.bind_account_notbound));
		} else {
			ivRenren.setImageDrawable(getResources().getDrawable(
					R.drawable.renren_press));
			tvRenren.setText(settings.getString(RENREN_NAME, getResources()
					.getString(R.string.bind_account_notbound)));
		}
	}

	protected void onPause() {
		super.onPause();
		renrenMgr.removeObserver(this);
		WeiboManager.getInstance().removeObserver(this);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Renren authorization may only be started while the window has focus
		key = hasFocus;
	}

	/**
	 * Every result goes to WeiboManager.authorizeCallBack, whatever its request code, and it is
	 * not filtered here.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WeiboManager.getInstance().authorizeCallBack(requestCode, resultCode, data);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bind_qq_account: {
			Intent it = new Intent();
			it.setClass(BindAccountActivity.this, BindQQActivity.class);
			// 0 is PLAT_GENERAL in BindQQActivity, so a successful login there just finishes and
			// does not open the share editor.
			it.putExtra("platform", 0);
			startActivity(it);
			break;
		}

		case R.id.bind_sina_account:
			// An unbound account starts authorization, and only while key allows it. A bound
			// account opens the detail screen, where it can be logged out.
			if (!settings.getBoolean(WEIBO_AUTHORIZED, false)) {
				if (key) {
					key = false;
					WeiboManager.getInstance().authorize(this);
				}
			} else {
				Intent it = new Intent();
				it.setClass(BindAccountActivity.this, BindSinaActivity.class);
				startActivity(it);
			}
			break;
		case R.id.bind_renren_account: {
			if (!settings.getBoolean(RENREN_AUTHORIZED, false)) {
				if (key) {
					key = false;
					renrenMgr.authorize(this);
				}
			} else {
				Intent it = new Intent();
				it.setClass(BindAccountActivity.this, BindRenrenActivity.class);
				startActivity(it);
			}
			break;
		}
		case R.id.navbar_backbtn:
			finish();
			break;
		}
	}

	private void findView() {

		rlQQ = (RelativeLayout) findViewById(R.id.bind_qq_account);
		rlSinaWeibo = (RelativeLayout) findViewById(R.id.bind_sina_account);
		rlRenren = (RelativeLayout) findViewById(R.id.bind_renren_account);

		ivRenren = (ImageView) findViewById(R.id.bind_renren_icon);
		ivWeibo = (ImageView) findViewById(R.id.bind_sina_icon);
		ivQQ = (ImageView) findViewById(R.id.bind_qq_account_icon);

		tvRenren = (TextView) findViewById(R.id.bind_renren_tail);
		tvWeibo = (TextView) findViewById(R.id.bind_sina_tail);
		tvQQ = (TextView) findViewById(R.id.bind_qq_account_tail);

		ibNavbarBack = (ImageButton) findViewById(R.id.navbar_backbtn);
		tvTitle = (TextView) findViewById(R.id.navbar_title);

	}

	private void setOnClick() {
		rlQQ.setOnClickListener(this);
		rlSinaWeibo.setOnClickListener(this);
		rlRenren.setOnClickListener(this);

		ibNavbarBack.setOnClickListener(this);
	}

	private void init() {
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		editor = settings.edit();

		renrenMgr = RenrenManager.getInstance();

		tvTitle.setText(getResources().getString(
				R.string.bind_account_navigation_bar_title));

	}

	/**
	 * The name is read from settings when the runnable runs. If WEIBO_NAME is not stored yet, the
	 * label shows the not-bound text next to the pressed icon.
	 */
	public void onWeiboAuthorizeSucceed() {
		runOnUiThread(new Runnable() {
			public void run() {
				ivWeibo.setImageDrawable(getResources().getDrawable(
						R.drawable.sina_press));
				tvWeibo.setText(settings.getString(WEIBO_NAME, getResources()
						.getString(R.string.bind_account_notbound)));
			}
		});
	}

	/**
	 * The share callbacks are required by the listener interfaces and do nothing on this screen.
	 */
	public void onWeiboShareSucceed() {
	}

	/**
	 * Only a toast is shown; the row and key are left as they were.
	 */
	public void onWeiboAuthorizeFail() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BindAccountActivity.this.getBaseContext(), "Auth error", Toast.LENGTH_LONG).show();
			}
		});
	}

	public void onWeiboShareFail() {
	}

	/**
	 * Same pattern as the Weibo success callback, reading RENREN_NAME with the not-bound text as
	 * fallback.
	 */
	public void onRenrenAuthorizeSucceed() {
		runOnUiThread(new Runnable() {
			public void run() {
				ivRenren.setImageDrawable(getResources().getDrawable(
						R.drawable.renren_press));
				tvRenren.setText(settings.getString(RENREN_NAME, getResources()
						.getString(R.string.bind_account_notbound)));
			}
		});
	}

	public void onRenrenAuthorizeFail() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BindAccountActivity.this.getBaseContext(), "Auth error", Toast.LENGTH_LONG).show();
			}
		});

	}

	public void onRenrenShareSucceed() {
	}

	public void onWeiboShareDoing() {
	}

	public void onRenrenShareFail() {
	}

	public void onRenrenShareDoing() {
	}
}
