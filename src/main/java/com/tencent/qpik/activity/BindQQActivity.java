/*
 * Lets the user log in with a numeric account and a password, or shows the bound account with a
 * logout button, depending on the QQ_AUTHORIZED preference flag. initLayout wires the fields and
 * their clear buttons, then setVisibility chooses between the login form and the bound view.
 * doLogin checks the input, starts WnsEngine login on a background thread and shows a progress
 * dialog. The result arrives through WnsLoginListener callbacks, which this activity receives
 * while it is registered with WnsEngineManager between onResume and onPause. On success, the
 * "platform" extra decides whether ShareEditActivity opens before this screen finishes.
 */
package com.tencent.qpik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qpik.R;
import com.tencent.qpik.engine.QZoneManager;
import com.tencent.qpik.engine.TWeiboManager;
import com.tencent.qpik.engine.WnsEngineManager;
import com.tencent.qpik.engine.WnsLoginListener;
import com.tencent.qpik.util.AppBmpMgr;
import com.tencent.qpik.util.Util;
import com.tencent.wns.WnsEngine;

public class BindQQActivity extends Activity implements WnsLoginListener {

	private final String TAG = "QQImage";

	private static final String INTENT_PARAM_PLAT = "platform";
	private static final String INTENT_PARAM_NAME = "screenname";
	private static final String INTENT_PARAM_PATH = "path";
	/**
	 * Codes carried in the "platform" extra and compared in onLoginSucceed; BindAccountActivity
	 * sends 0.
	 */
	private static int PLAT_GENERAL = 0;
	private static int PLAT_QZONE = 1;
	private static int PLAT_TWEIBO = 2;
	private static int PLAT_WEIBO = 3;
	private static int PLAT_RENREN = 4;

	private static final String QQ_AUTHORIZED = "tencent_qq_authorized";
	private static final String QQ_UIN = "tencent_uin";

	/**
	 * Created by doLogin and dismissed by either login callback; it stays null until the first
	 * login attempt, hence the null checks.
	 */
	private ProgressDialog dlgWait;

	private EditText etAccount;
	private EditText etPassword;

	private LinearLayout llAccount;
	private LinearLayout llPassword;

	private ImageButton ibClearAccount;
	private ImageButton ibClearPassword;
	private ImageButton ibNavbarBack;
	private TextView tvNavbarTitle;
	private Button btnLogin;

	private TextView tvScreenname;
	private Button btnLogout;

	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	private int iPlatform;

	/**
	 * init must come before initLayout, which reads settings for the screen name and for
	 * setVisibility.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qq_login_page_view);

		init();
		initLayout();
	}

	protected void onResume() {
		super.onResume();
		// Pairs with removeFromList in onPause.
		WnsEngineManager.getInstance().addToList(this);

		Intent it = getIntent();
		// The extra is read on each resume. A missing extra gives PLAT_GENERAL.
		iPlatform = it.getIntExtra(INTENT_PARAM_PLAT, PLAT_GENERAL);

	}

	protected void onPause() {
		super.onPause();
		WnsEngineManager.getInstance().removeFromList(this);
	}

	private void init() {
		settings = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		editor = settings.edit();
	}

	private void initLayout() {
		tvNavbarTitle = (TextView) findViewById(R.id.navbar_title);
		tvNavbarTitle.setText(getResources().getString(
				R.string.bind_qq_account_navbar_title));

		ibNavbarBack = (ImageButton) findViewById(R.id.navbar_backbtn);
		ibNavbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		etAccount = (EditText) findViewById(R.id.account_edit_text);
		etAccount.addTextChangedListener(new TextWatcher() {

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
				// The clear button appears only when the field has text.
				if (s.length() == 0) {
					ibClearAccount.setVisibility(View.INVISIBLE);
				} else {
					ibClearAccount.setVisibility(View.VISIBLE);
				}
			}
		});
		etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Together with the text watcher, this keeps a clear button visible only while its
				// field is focused and non-empty, so leaving the field always hides it.
				if (hasFocus) {
					if (etAccount.getText().length() == 0) {
						ibClearAccount.setVisibility(View.INVISIBLE);
					} else {
						ibClearAccount.setVisibility(View.VISIBLE);
					}
				} else {
					ibClearAccount.setVisibility(View.INVISIBLE);
				}
			}
		});

		// The listeners above use this field, which is only assigned here. That works because they
		// fire on later events, so the account field must not get text or focus before this line.
		ibClearAccount = (ImageButton) findViewById(R.id.account_edit_clearbtn);
		ibClearAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etAccount.setText("");
			}

		});

		etPassword = (EditText) findViewById(R.id.passwd_edit_text);
		etPassword.addTextChangedListener(new TextWatcher() {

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
				if (s.length() == 0) {
					ibClearPassword.setVisibility(View.INVISIBLE);
				} else {
					ibClearPassword.setVisibility(View.VISIBLE);
				}
			}
		});
		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (etPassword.getText().length() == 0) {
						ibClearPassword.setVisibility(View.INVISIBLE);
					} else {
						ibClearPassword.setVisibility(View.VISIBLE);
					}
				} else {
					ibClearPassword.setVisibility(View.INVISIBLE);
				}
			}
		});

		ibClearPassword = (ImageButton) findViewById(R.id.passwd_edit_clearbtn);
		ibClearPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etPassword.setText("");
			}

		});

		// The listeners react only to later changes, so the starting visibility is set here from
		// the current text.
		if (etAccount.getText().length() == 0) {
			ibClearAccount.setVisibility(View.INVISIBLE);
		} else {
			ibClearAccount.setVisibility(View.VISIBLE);
		}

		if (etPassword.getText().length() == 0) {
			ibClearPassword.setVisibility(View.INVISIBLE);
		} else {
			ibClearPassword.setVisibility(View.VISIBLE);
		}

		btnLogin = (Button) findViewById(R.id.login_btn);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doLogin();
			}
		});

		tvScreenname = (TextView) findViewById(R.id.bound_screenname);
		// A null default tells "no uin stored" apart from a stored one. The label is then shown
		// alone, or as label, space and uin, such as "<label> 12345".
		String strScreenname = settings.getString(QQ_UIN, null);
		if (strScreenname != null) {
			tvScreenname.setText(getResources().getString(
					R.string.bound_screenname_text)
					+ " " + strScreenname);
		} else {
			tvScreenname.setText(getResources().getString(
					R.string.bound_screenname_text));
		}
		btnLogout = (Button) findViewById(R.id.logout_btn);
		btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
				finish();
			}
		});

		llAccount = (LinearLayout) findViewById(R.id.account_ll);
		llPassword = (LinearLayout) findViewById(R.id.password_ll);

		// setVisibility runs after every view is found because it touches all of them, and it
		// hides both clear buttons whatever the lines above set.
		setVisibility();

		etAccount.setFocusable(true);
		etAccount.setFocusableInTouchMode(true);
		// The account field gets focus last, after setVisibility, so its focus listener then
		// decides the clear button from its text.
		etAccount.requestFocus();
	}

	/**
	 * The flag is written only when it is set, but the engine logout runs in both cases; the
	 * logout button then finishes the activity.
	 */
	private void logout() {
		if (settings.getBoolean(QQ_AUTHORIZED, false)) {
			editor.putBoolean(QQ_AUTHORIZED, false);
			editor.commit();
		}
		WnsEngineManager.getInstance().logout();

	}

	private void showAlertDlg(int tipsResId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.title_login_fail);
		dialog.setMessage(tipsResId);
		// The empty listener gives the dialog a confirm button and does nothing more, so pressing
		// it only closes the dialog.
		dialog.setPositiveButton(R.string.confirm_login_fail,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.create().show();
	}

	/**
	 * Checks run in order and the first failing one picks the message: network, empty account,
	 * empty password, account shorter than 5 after trimming, then a non-digit account. For
	 * example, "1234" has a trimmed length of 4 and gets account_not_exist. The untrimmed uin is
	 * what gets sent to login.
	 */
	private void doLogin() {
		final String uin = etAccount.getText().toString();
		final String pwd = etPassword.getText().toString();

		if (!Util.isNetworkAvailable(this)) {
			showAlertDlg(R.string.network_not_available);
		} else if (Util.isStringEmpty(uin)) {
			showAlertDlg(R.string.need_qq_account);
		} else if (Util.isStringEmpty(pwd)) {
			showAlertDlg(R.string.need_qq_pwd);
		} else if (uin.trim().length() < 5) {
			showAlertDlg(R.string.account_not_exist);
		} else if (Util.containNonNum(uin)) {
			showAlertDlg(R.string.account_not_exist);
		} else {
			// Login runs off the UI thread. The outcome comes only through onLoginSucceed or
			// onLoginFailed, which dismiss the dialog shown below.
			new Thread() {
				public void run() {
					WnsEngine.getInstance().login(uin, pwd, 2);
				}
			}.start();

			// The dialog is indeterminate and can be cancelled with back, but not by touching
			// outside; cancelling does not stop the login thread.
			dlgWait = ProgressDialog.show(this, "",
					getResources().getString(R.string.wait_dlg_waiting), true,
					true);
			dlgWait.setCanceledOnTouchOutside(false);
		}
	}

	private void setVisibility() {
		if (!settings.getBoolean(QQ_AUTHORIZED, false)) {
			btnLogin.setVisibility(View.VISIBLE);
			etAccount.setVisibility(View.VISIBLE);
			etPassword.setVisibility(View.VISIBLE);

			ibClearAccount.setVisibility(View.INVISIBLE);
			ibClearPassword.setVisibility(View.INVISIBLE);

			llAccount.setVisibility(View.VISIBLE);
			llPassword.setVisibility(View.VISIBLE);

			btnLogout.setVisibility(View.INVISIBLE);
			tvScreenname.setVisibility(View.INVISIBLE);
		} else {

			btnLogin.setVisibility(View.INVISIBLE);
			etAccount.setVisibility(View.INVISIBLE);
			etPassword.setVisibility(View.INVISIBLE);

			ibClearAccount.setVisibility(View.INVISIBLE);
			ibClearPassword.setVisibility(View.INVISIBLE);

			llAccount.setVisibility(View.INVISIBLE);
			llPassword.setVisibility(View.INVISIBLE);

			btnLogout.setVisibility(View.VISIBLE);
			tvScreenname.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoginSucceed() {
		// Posted to the UI thread because the dialog and startActivity are touched here.
		// PLAT_GENERAL and any other code not handled below just finish. The QZONE and TWEIBO
		// codes first open the share editor with the current image path and that platform's screen
		// name.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dlgWait != null && dlgWait.isShowing()) {
					dlgWait.dismiss();
				}
				if (iPlatform == PLAT_GENERAL) {

				} else if (iPlatform == PLAT_QZONE) {
					String path = AppBmpMgr.getInstance().getCurPath();
					String screenname = QZoneManager.getInstance()
							.getPtfmScreenName();
					gotoShare(PLAT_QZONE, screenname, path);
				} else if (iPlatform == PLAT_TWEIBO) {
					String path = AppBmpMgr.getInstance().getCurPath();
					String screenname = TWeiboManager.getIntance()
							.getPtfmScreenName();
					gotoShare(PLAT_TWEIBO, screenname, path);
				}
				finish();
			}
		});
	}

	@Override
	public void onLoginFailed(int arg0) {
		Log.v(TAG, "onLoginFailed");
		runOnUiThread(new Runnable() {
			public void run() {
				if (dlgWait != null && dlgWait.isShowing()) {
					dlgWait.dismiss();
				}
				showAlertDlg(R.string.account_or_pwd_incorrect);
			}
		});
	}

	private void gotoShare(int type, String name, String path) {
		Intent it = new Intent();
		it.setClass(BindQQActivity.this, ShareEditActivity.class);
	
		// The "platform" key is also the one this activity reads from its own intent.
		it.putExtra(INTENT_PARAM_PLAT, type);
		it.putExtra(INTENT_PARAM_NAME, name);
		it.putExtra(INTENT_PARAM_PATH, path);

		startActivity(it);
	}
}
