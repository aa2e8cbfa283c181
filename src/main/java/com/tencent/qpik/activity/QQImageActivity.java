/*
 * Implements the app's start screen: it wires the home buttons to picture picking, camera capture,
 * the collage browser and settings, and it routes picked or captured images to ShowImageActivity.
 * At launch it starts four background NetworkTool requests: update check, app-source report,
 * usage-data upload and ad fetch. Each request carries a numeric code and the shared handler, and
 * replies are matched by that code in handleMessage on the main thread. Usage counters are merged
 * into stored JSON in saveDataReport when the activity is destroyed. Preferences control how often
 * the full-screen popup and the ad banner appear.
 */
package com.tencent.qpik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.qpik.R;
import com.tencent.qpik.config.GlobalConfig;
import com.tencent.qpik.engine.RenrenManager;
import com.tencent.qpik.engine.WeiboManager;
import com.tencent.qpik.engine.WnsEngineManager;
import com.tencent.qpik.jigsaw.BrowserActivity;
import com.tencent.qpik.util.AppBmpMgr;
import com.tencent.qpik.util.ConcateAttributeParser;
import com.tencent.qpik.util.DataReport;
import com.tencent.qpik.util.FrameAttributeParser;
import com.tencent.qpik.util.NetworkTool;
import com.tencent.qpik.util.Util;
import com.tencent.qpik.util.Util.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QQImageActivity extends Activity implements OnClickListener {

	// result code
	private static final int RESULT_BEAUTY = 0;
	/**
	 * Request code for the camera. It is compared in onActivityResult alongside RESULT_BEAUTY, so
	 * the two values must stay distinct.
	 */
	private static final int RESULT_PHOTOGRAPH = 1;
	/**
	 * Bundle key under which mCaptureImage survives activity recreation while the camera app is in
	 * front.
	 */
	private static final String CAPTURE_IMAGE_PATH = "CatpureImagePath";
	private String mCaptureImage = null;

	// view
	private ImageButton btnBeauty;
	private ImageButton btnJigsaw;
	private ImageButton btnPhotograph;
	private ImageButton btnMore;
	private ImageButton btnSetting;
	private ImageButton btnAdvClose;
	private ImageButton btnPitu;
	private ImageView ivFlicker;
	private WebView mAdv;
	/**
	 * Ad version last reported by the server. The close button persists it so the same ad is not
	 * shown again.
	 */
	private int mServerAdVersion;
	private WnsEngineManager wnsEngineMgr;
	private RelativeLayout mBanner;
	private RenrenManager renrenMgr;

	private Dialog mPituDialog;

	private static final String PREFS_KEY_PITU_LAST_SHOW = "prefs_pitu_last_show";
	private static final String PREFS_KEY_PITU_CLICKED = "prefs_pitu_clicked";

	/**
	 * Delay in milliseconds before MSG_HIDE_FLICKER hides ivFlicker, which is 2 seconds after
	 * onCreate.
	 */
	private static final int MILLIS_DALAY = 2000;
	private final String APP_SOURCE_CODE = "app_source";

	private Handler handler;

	// util
	private static final String ADV_TAG = "adv";
	/**
	 * Handled in the same switch as the network codes 0, 2, 4 and 1005, so its value must not
	 * collide with them.
	 */
	private static final int MSG_HIDE_FLICKER = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Views must be found before setOnClick and init use them, and initHandler must run before
		// any request that is given the handler.
		findView();
		setOnClick();
		init();
		initHandler();
		appSourceReport();
		update();
		dataReport();

		// The guide is started over this activity, so the rest of onCreate still runs below it.
		if (GlobalConfig.isFirstRun()) {
			Intent intent = new Intent();
			intent.setClass(this, QpikGuideActivity.class);
			startActivity(intent);
		}

		handler.sendEmptyMessageDelayed(MSG_HIDE_FLICKER, MILLIS_DALAY);

		// The popup is shown unless it was accepted before or was last dismissed within the past 7
		// days.
		boolean showPituDialog = true;

		if (PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean(PREFS_KEY_PITU_CLICKED,
				false)) {
			showPituDialog = false;
		} else {
			long lastShowTime = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext()).getLong(
							PREFS_KEY_PITU_LAST_SHOW, 0);

			// A stored time of 0 is the default when the popup was never dismissed, so it is then
			// shown.
			if (lastShowTime > 0) {
				Date now = new Date();
				long intervalMs = now.getTime() - lastShowTime;

				// 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which fits in an int. For example, a
				// dismissal 3 days ago gives about 259,200,000 ms, which is within the limit, so
				// the popup stays hidden.
				if (intervalMs <= 7 * 24 * 60 * 60 * 1000) {
					showPituDialog = false;
				}
			}
		}

		if (showPituDialog) {
			showPituDialog();
		}

		getAdv();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Counters are saved before the process is ended on the next lines, because nothing runs
		// after killProcess.
		wnsEngineMgr.stop();
		saveDataReport();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Sets GlobalConfig's context first, because the later GlobalConfig calls in onCreate may need
	 * it. The banner starts hidden until an ad reply arrives.
	 */
	private void init() {
		GlobalConfig.setContext(this);
		mServerAdVersion = 0;

		mBanner.setVisibility(View.GONE);

		wnsEngineMgr = WnsEngineManager.getInstance();
		wnsEngineMgr.init(getApplicationContext());
		renrenMgr = RenrenManager.getInstance();
		renrenMgr.init(this);
		WeiboManager.getInstance().init(this);

		DataReport.initDataReport();

		// Bitmap cache setup and the XML attribute parsing run off the main thread so the start
		// screen is not blocked. Nothing here waits for them to finish.
		new Thread(new Runnable() {
			public void run() {
				AppBmpMgr.getInstance().init();
				AppBmpMgr.getInstance().resetCache();

				FrameAttributeParser.getXmlParser(QQImageActivity.this);
				ConcateAttributeParser.getXmlParser(QQImageActivity.this);
			}
		}).start();
	}

	/**
	 * A server version code higher than the last recorded one means a new version was announced.
	 * The reported flag is then cleared and the submission repeats. Example: server 5 and last 4
	 * give flag false, last becomes 5, and the report is sent.
	 */
	private void appSourceReport() {
		int currentVersionCode = GlobalConfig.getServerVersionCode();
		int ntemp = GlobalConfig.getLastVersionCode();

		if (currentVersionCode > ntemp) {
			GlobalConfig.setAppResourceReported(false);
			GlobalConfig.setLastVersionCode(currentVersionCode);
		}

		if (!GlobalConfig.isAppResourceReported()) {
			submitAppSource();
		}
	}

	/**
	 * Sends the locally stored ad version so the server can reply with its current one. If
	 * building the JSON fails, the partly filled object is still sent.
	 */
	private void getAdv() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json = new JSONObject();
		try {
			json.put("Platform", 1);
			json.put("AppId", 1000);
			json.put("AppVersion", Util.getAppVersionCode(this));
			json.put("AdPositionId", 1);
			json.put("Adversion", getAdvVersion());
		} catch (Exception ex) {
			Util.DisplayInfo("json data is error");
		}
		params.add(new BasicNameValuePair("data", json.toString()));

		// 1005: ad request
		NetworkTool updateThread = new NetworkTool(this,
				1005, NetworkTool.ADV_ADDRESS,
				params, handler);
		// The reply comes back to case 1005 of the handler.
		new Thread(updateThread).start();

		Util.DisplayInfo("getAdv end");
	}

	/**
	 * Returns 0 when no ad was ever closed, so any server version above 0 shows the banner.
	 */
	private int getAdvVersion() {
		int adversion = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt(ADV_TAG, 0);
		return adversion;
	}

	private void saveAdvVersion(int newAdVersion) {
		SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(this);
		int oldAdversion = sf.getInt(ADV_TAG, 0);
		// Only increases the stored version. For example, with 4 stored, saving 3 is ignored.
		if(newAdVersion > oldAdversion){
			Editor editor = sf.edit();
			editor.putInt(ADV_TAG, newAdVersion);
			editor.commit();
		}
	}

	/**
	 * Created on the main thread, so replies posted by the worker threads are handled where views
	 * can be touched. Any parse failure in a case just ends that case with no change.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1005: // ad request
					String result = msg.getData().getString("data");
					Util.DisplayInfo("NETWORKTYPE_ADV_REQUEST result:" + result);

					try {
						JSONObject obj = new JSONObject(result);
						int resultInt = obj.getInt("Ret");
						// The ad is shown only when Ret is 0 and the server version is newer than
						// the stored one. Example: stored 3 and server 4 show the banner; after
						// close, 4 is stored and the same reply no longer shows it.
						if (resultInt == 0) {
							mServerAdVersion = obj.getInt("CurAdversion");
							int oldVer = getAdvVersion();
							if(mServerAdVersion > oldVer){
								String url = obj.getString("Url");
								if (url != null) {
									setWebView();
									loadurl(mAdv, url);
								}
							}
						}
					} catch (Exception ex) {
						break;
					}

					break;

				case 4: // app source report
					String result_appSource = msg.getData().getString("data");
					Util.DisplayInfo("1、NETWORKTYPE_APP_SOURCE result:"
							+ result_appSource);

					try {
						JSONObject obj = new JSONObject(result_appSource);
						int ret = obj.getInt("Succ");
						// Only Succ equal to 1 marks the source as reported. Any other reply
						// leaves the flag false, so the report is retried on the next launch.
						if (ret == 1) {
							Util.DisplayInfo("2、 NETWORKTYPE_APP_SOURCE reported");
							GlobalConfig.setAppResourceReported(true);
						}

					} catch (Exception e) {
						break;
					}

					break;

				case 2: // auto update
					String resultStr = msg.getData().getString("resultStr");
					Util.DisplayInfo("1、NETWORKTYPE_AUTO_UPDATE result:"
							+ resultStr);
					Log.d("Update APP", "auto - handler.result: " + resultStr);

					try {
						JSONObject obj = new JSONObject(resultStr);
						int ret = obj.getInt("Ret");
						// The check time is recorded whenever Ret is 0, even if no newer version
						// is offered, which lets Util.isTimeToCheckUpdate space out later checks.
						if (ret == 0) {
							Date nowDate = Calendar.getInstance().getTime();
							String checkTime = Util.format(nowDate);
							GlobalConfig.setLastCheckTime("_update", checkTime);
							Util.DisplayInfo("2、NETWORKTYPE_AUTO_UPDATE setLastCheckTime:"
									+ checkTime);
							String data = obj.getString("Data");
							if (data != null) {
								JSONObject dataObj = new JSONObject(data);
								String newVersionCode = dataObj
										.getString("versioncode");
								int currentVersionCode = GlobalConfig
										.getServerVersionCode();
								Util.DisplayInfo("newVersionCode:"
										+ newVersionCode
										+ " currentVersionCode:"
										+ currentVersionCode);
								// A non-numeric versioncode makes Integer.valueOf throw, and the
								// catch then skips the dialog. Storing the old code as the last
								// version lets appSourceReport detect the increase on a later
								// launch.
								if (Integer.valueOf(newVersionCode) > currentVersionCode) {
									GlobalConfig
											.setLastVersionCode(currentVersionCode);
									GlobalConfig
											.setServerVersionCode(Integer
													.valueOf(newVersionCode));
									String versionname = dataObj
											.getString("versionname");
									GlobalConfig
											.setServerVersionName(versionname);
									// Each backslash followed by n in the text (an escaped line
									// break) becomes a real line break.
									String whatisnewcn = dataObj.getString(
											"whatisnew").replace("\\n", "\n");
									String url = dataObj.getString("url");
									String btn1 = dataObj.getString("btn1");
									String btn2 = dataObj.getString("btn2");
									String title = dataObj.getString("title");
									Util.DisplayInfo("versioncode:"
											+ newVersionCode);
									Util.DisplayInfo(" whatisnew:" + whatisnewcn);
									Util.DisplayInfo("url:" + url);

									showUpdateDialog(whatisnewcn, url, title,
											btn1, btn2);
								}
							}
						}

					} catch (Exception e) {

						break;
					}

					break;

				// Case 0 is the usage-data upload reply. On success it stamps the report time and
				// removes the stored counters so they are not sent twice.
				case 0: // data report
					String result_data_report = msg.getData()
							.getString("data");
					Util.DisplayInfo("1、NETWORKTYPE_DATA_REPORT result:"
							+ result_data_report);

					try {
						JSONObject resultObj = new JSONObject(
								result_data_report);
						int ret = resultObj.getInt("Succ");

						if (ret == 1) {
							Date nowDate = Calendar.getInstance().getTime();
							String checkTime = Util.format(nowDate);
							GlobalConfig.setLastCheckTime("_data_report",
									checkTime);
							Util.DisplayInfo("2、NETWORKTYPE_DATA_REPORT setLastCheckTime:"
									+ checkTime);

							GlobalConfig.removeValue("datareport");
						}

					} catch (Exception e) {
						break;
					}

					break;

				// ivFlicker is hidden 2 seconds after start. The null check covers a layout
				// without that view.
				case MSG_HIDE_FLICKER:
					if (ivFlicker != null) {
						ivFlicker.setVisibility(View.GONE);
					}

					break;

				default:
					break;
				}

			}
		};
	}

	/**
	 * The positive button opens the server-given URL with a VIEW intent, and the negative button
	 * only closes the dialog.
	 */
	private void showUpdateDialog(String whatisnew, String url, String title,
			String btn1, String btn2) {
		final String tmpUrl = url;

		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(whatisnew)
				// auto-update_btn1
				.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(tmpUrl);
						intent.setData(content_url);
						startActivity(intent);

					}
				})
				// auto-update_btn2
				.setNegativeButton(btn2,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();
	}

	private void findView() {
		btnBeauty = (ImageButton) findViewById(R.id.beauty);
		btnJigsaw = (ImageButton) findViewById(R.id.jigsaw);
		btnPhotograph = (ImageButton) findViewById(R.id.photograph);
		btnMore = (ImageButton) findViewById(R.id.more);
		btnSetting = (ImageButton) findViewById(R.id.setting);
		ivFlicker = (ImageView) findViewById(R.id.flicker);
		btnAdvClose = (ImageButton) findViewById(R.id.advclose);
		mBanner = (RelativeLayout) findViewById(R.id.banner);
		btnPitu = (ImageButton) findViewById(R.id.pitu);
	}

	private void setOnClick() {
		btnBeauty.setOnClickListener(this);
		btnJigsaw.setOnClickListener(this);
		btnPhotograph.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		btnAdvClose.setOnClickListener(this);
		btnPitu.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The beauty button was disabled in onClick to block repeated pickers, so it is re-enabled
		// here for every result, including a cancel.
		if (requestCode == RESULT_BEAUTY) {
			btnBeauty.setEnabled(true);
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// A content URI is resolved to a file path through the MediaStore DATA column.
				// When the query gives no cursor, the URI's own path is used, which covers file
				// URIs.
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				String path = null;
				if (cursor != null) {
					try {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(column_index);
					} finally {
						cursor.close();
					}
				} else {
					path = uri.getPath();
				}
				

				// Util.getBmpSize returning null is taken as "not a readable picture".
				if (path == null || Util.getBmpSize(path) == null) {
					Toast.makeText(this,
							getResources().getString(R.string.not_find_picture),
							Toast.LENGTH_LONG).show();
				} else {
					String extendsname = Util.getExtensionName(path);
					// Only all-lowercase or all-uppercase extensions pass. For example, "Jpg" is
					// rejected and shows the same toast as a missing picture.
					if (extendsname.equals("png") || extendsname.equals("PNG")
							|| extendsname.equals("jpg")
							|| extendsname.equals("JPG")
							|| extendsname.equals("bmp")
							|| extendsname.equals("BMP")
							|| extendsname.equals("jpeg")
							|| extendsname.equals("JPEG")
							|| extendsname.equals("gif")
							|| extendsname.equals("GIF")) {
						Intent intent = new Intent(this, ShowImageActivity.class);
						intent.putExtra("image_path", path);
						startActivity(intent);
					} else {
						Toast.makeText(
								this,
								getResources().getString(
										R.string.not_find_picture), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		else if (requestCode == RESULT_PHOTOGRAPH) {
			// The camera wrote to the path chosen in onClick, and that path is restored through
			// the Bundle if the activity was recreated.
			if (resultCode == RESULT_OK) {
				
				if(mCaptureImage == null){
					Toast.makeText(this, getResources().getString(R.string.not_find_picture), Toast.LENGTH_LONG).show();
				}else{
					String path = mCaptureImage;
					Size size = Util.getBmpSize(path);
					if(null == size){
						Toast.makeText(this, R.string.path_not_exist, Toast.LENGTH_SHORT).show();
					}else{
						// The path is cleared only on success, so after a failed read the same
						// path stays set.
						mCaptureImage = null;
						Intent intent = new Intent(this, ShowImageActivity.class);
						intent.putExtra("image_path", path);
						startActivity(intent);
					}					
				}
				
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.beauty: // 磨皮
			// Disabled until onActivityResult so a second tap cannot open another picker.
			btnBeauty.setEnabled(false);
			DataReport.optimizeHandle();
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(
					Intent.createChooser(
							intent,
							getResources().getString(R.string.choose_picture)),
					RESULT_BEAUTY);
			break;

		case R.id.jigsaw: // 拼图
			DataReport.jointHandle();
			Intent intent2 = new Intent();
			intent2.setClass(this, BrowserActivity.class);
			intent2.putExtra("single", false);
			startActivity(intent2);
			break;

		case R.id.photograph: // 拍摄照片
			DataReport.shotHandle();
			// A timestamped file name gives each capture its own file in the save folder. The path
			// must be set before the camera starts because the result intent is not used to find
			// it.
			mCaptureImage = Util.getPicSavePathStr() + File.separator + System.currentTimeMillis() + ".jpg";
			File file = new File(mCaptureImage);
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);            
			intent1.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));     //跳转至拍摄照片页
            startActivityForResult(intent1,RESULT_PHOTOGRAPH);
			break;

		case R.id.setting: // 设置
			DataReport.settingsHandle();
			Intent intent4 = new Intent();
			intent4.setClass(this, SettingsActivity.class);
			startActivity(intent4);
			break;

		case R.id.advclose: // 关闭广告
			mAdv.stopLoading();
			mBanner.setVisibility(View.GONE);
			// Storing the server version here is what keeps this ad hidden on later launches. mAdv
			// is only assigned in setWebView.
			saveAdvVersion(mServerAdVersion);
			break;

        case R.id.pitu:
        	Intent intent5 = new Intent(
    				Intent.ACTION_VIEW);
    		intent5.setData(Uri.parse("http://tu.qq.com"));
    		try {
    			startActivity(intent5);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        	break;
            
		default:

			break;
		}
	}

    /**
     * The dialog is not cancelable, so back does not close it. Only the close button does, and the
     * dismiss listener then records the time that onCreate checks.
     */
    private void showPituDialog() {
    	mPituDialog = new Dialog(this, R.style.FullScreenDialog);
    	mPituDialog.setContentView(R.layout.pitu_popup);
    	mPituDialog.setCancelable(false);
		mPituDialog.findViewById(R.id.popup_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissPituDialog();
			}
		});
		
		// The download button sets the clicked flag, which suppresses the popup for good, but it
		// does not dismiss the dialog itself.
		mPituDialog.findViewById(R.id.popup_btn).setOnClickListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
            @Override
			public void onClick(View v) {
				Intent intent = new Intent(
        				Intent.ACTION_VIEW);
        		intent.setData(Uri.parse("http://tu.qq.com/downloading.php?chid=0102&by=1"));
        		
        		// SharedPreferences.Editor.apply exists only from API 9, so older devices fall
        		// back to the blocking commit.
        		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
					PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext())
							.edit()
							.putBoolean(PREFS_KEY_PITU_CLICKED, true).commit();
				} else {
					PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext())
							.edit()
							.putBoolean(PREFS_KEY_PITU_CLICKED, true).apply();
				}
				
        		try {
        			startActivity(intent);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
			}
		});
		
		mPituDialog.setOnDismissListener(new OnDismissListener() {
			
			@SuppressLint("NewApi")
            @Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
					PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext())
							.edit()
							.putLong(PREFS_KEY_PITU_LAST_SHOW,
									new Date().getTime()).commit();
				} else {
					PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext())
							.edit()
							.putLong(PREFS_KEY_PITU_LAST_SHOW,
									new Date().getTime()).apply();
				}
			}
		});
		
		mPituDialog.show();
    }
    
    /**
     * Clears the field after dismissing, so a second call does nothing.
     */
    private void dismissPituDialog() {
    	if (mPituDialog != null && mPituDialog.isShowing()) {
    		mPituDialog.dismiss();
    		mPituDialog = null;
    	}
    }
    
	/**
	 * 设置WebView   
	 */
	private void setWebView() {
		// The banner is made visible before the page loads. JavaScript is enabled for the ad page,
		// and background color 0 is fully transparent.
		mBanner.setVisibility(View.VISIBLE);
		mAdv = (WebView) findViewById(R.id.adv);
		WebSettings webSettings = mAdv.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mAdv.setBackgroundColor(0);
		mAdv.getSettings().setJavaScriptEnabled(true);
		mAdv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * 加载webview显示的对应url
	 */
	public void loadurl(WebView view, String url) {
		view.loadUrl(url);
	}

	/**
	 * Uploads the stored counters only when Util.isTimeToReportData allows it and stored data
	 * exists. The reply goes to handler case 0.
	 */
	private void dataReport() {
		if (Util.isTimeToReportData()) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String reportJson = GlobalConfig.getReportData();
			if (reportJson != null) {
				params.add(new BasicNameValuePair("data", reportJson));

				// 0: data report
				NetworkTool updateThread = new NetworkTool(this,
						0,
						NetworkTool.UPDATE_DATAREPORT, params, handler);
				new Thread(updateThread).start();
			}
		}
	}

	/**
	 * Adds this session's DataReport counts to the counts already stored and saves the sum.
	 * Example: stored Optimize 3 plus 2 this session saves 5.
	 */
	private void saveDataReport() {
		String reportJson = GlobalConfig.getReportData();
		int Optimize = 0;
		int Joint = 0;
		int Shot = 0;
		int Settings = 0;
		int Cut = 0;
		int Rotate = 0;
		int FaceOpt = 0;
		int SpecialEff = 0;
		int Margin = 0;
		int ColorOpt = 0;
		int TmpltJoint = 0;
		int FreeJoint = 0;
		int SaveOpt = 0;
		int ShareWX = 0;
		int ShareWXCircle = 0;
		int ShareQzone = 0;
		int ShareWeibo = 0;
		int ShareTweibo = 0;
		int More = 0;

		if (reportJson != null) {
			try {
				JSONObject tmpMainJson = new JSONObject(reportJson);
				JSONObject tmpJson = tmpMainJson.getJSONObject("Data");
				Optimize = tmpJson.getInt("Optimize");
				Joint = tmpJson.getInt("Joint");
				Shot = tmpJson.getInt("Shot");
				Settings = tmpJson.getInt("Settings");
				Cut = tmpJson.getInt("Cut");
				Rotate = tmpJson.getInt("Rotate");
				FaceOpt = tmpJson.getInt("FaceOpt");
				SpecialEff = tmpJson.getInt("SpecialEff");
				Margin = tmpJson.getInt("Margin");
				ColorOpt = tmpJson.getInt("ColorOpt");
				TmpltJoint = tmpJson.getInt("TmpltJoint");
				FreeJoint = tmpJson.getInt("FreeJoint");
				SaveOpt = tmpJson.getInt("SaveOpt");
				ShareWX = tmpJson.getInt("ShareWX");
				ShareWXCircle = tmpJson.getInt("ShareWXCircle");
				ShareQzone = tmpJson.getInt("ShareQzone");
				ShareWeibo = tmpJson.getInt("ShareWeibo");
				ShareTweibo = tmpJson.getInt("ShareTweibo");
				More = tmpJson.getInt("More");

			} catch (Exception e) {
				Util.DisplayInfo("saveDataReport " + e.toString());
				Optimize = 0;
				Joint = 0;
				Shot = 0;
				Settings = 0;
				Cut = 0;
				Rotate = 0;
				FaceOpt = 0;
				SpecialEff = 0;
				Margin = 0;
				ColorOpt = 0;
				TmpltJoint = 0;
				FreeJoint = 0;
				SaveOpt = 0;
				ShareWX = 0;
				ShareWXCircle = 0;
				ShareQzone = 0;
				ShareWeibo = 0;
				ShareTweibo = 0;
				More = 0;
			}
		}

		JSONObject mainJson = new JSONObject();
		JSONObject dataJson = new JSONObject();

		try {
			mainJson.put("Platform", 1);
			mainJson.put("AppId", 1000);
			dataJson.put("PhoneVersion", Util.getPhoneVersion());
			dataJson.put("OSVersion", Util.getOSVersion());
			dataJson.put("IMEI", Util.getImei(this));
			dataJson.put("App", 0);
			dataJson.put("AppVersion", String.valueOf(Util.getAppVersionCode(this)));
			// FreeJoint is filled from DataReport.getSplitJoint, not from a getter of the same
			// name.
			dataJson.put("Optimize", DataReport.getOptimize() + Optimize);
			dataJson.put("Joint", DataReport.getJoint() + Joint);
			dataJson.put("Shot", DataReport.getShot() + Shot);
			dataJson.put("Settings", DataReport.getSettings() + Settings);
			dataJson.put("Cut", DataReport.getCut() + Cut);
			dataJson.put("Rotate", DataReport.getRotate() + Rotate);
			dataJson.put("FaceOpt", DataReport.getFaceOpt() + FaceOpt);
			dataJson.put("SpecialEff", DataReport.getSpecialEff() + SpecialEff);
			dataJson.put("Margin", DataReport.getMargin() + Margin);
			dataJson.put("ColorOpt", DataReport.getColorOpt() + ColorOpt);
			dataJson.put("TmpltJoint", DataReport.getTmpltJoint() + TmpltJoint);
			dataJson.put("FreeJoint", DataReport.getSplitJoint() + FreeJoint);
			dataJson.put("SaveOpt", DataReport.getSaveOpt() + SaveOpt);
			dataJson.put("ShareWX", DataReport.getShareWX() + ShareWX);
			dataJson.put("ShareWXCircle", DataReport.getShareWXCircle()
					+ ShareWXCircle);
			dataJson.put("ShareQzone", DataReport.getShareQzone() + ShareQzone);
			dataJson.put("ShareWeibo", DataReport.getShareWeibo() + ShareWeibo);
			dataJson.put("ShareTweibo", DataReport.getShareTweibo()
					+ ShareTweibo);
			dataJson.put("More", DataReport.getMore() + More);
			dataJson.put("Reserved1", 0);
			dataJson.put("Reserved2", 0);
			dataJson.put("Reserved3", 0);
			dataJson.put("Reserved4", 0);
			mainJson.put("Data", dataJson);

		} catch (Exception ex) {

		}

		// The JSON is saved even if a put failed above, in which case it may lack the Data object.
		Util.DisplayInfo("save datareport main json" + mainJson.toString());
		GlobalConfig.setReportData(mainJson.toString());

	}

	/**
	 * Sends the device and app details for the update check. Market is "en" only when the locale's
	 * display language is English and "cn" otherwise. The reply goes to handler case 2.
	 */
	private void update() {
		if (Util.isTimeToCheckUpdate()) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String language = this.getResources().getConfiguration().locale
					.getDisplayLanguage();

			JSONObject json = new JSONObject();
			try {
				json.put("Platform", 1);
				json.put("PhoneVersion", Util.getPhoneVersion());
				json.put("OSVersion", Util.getOSVersion());
				json.put("IMEI", Util.getImei(this));

				json.put("AppId", 1000);

				if (language != null && language.equalsIgnoreCase("English")) {
					json.put("Market", "en");
				} else {
					json.put("Market", "cn");
				}
				json.put("AppVersion", String.valueOf(Util.getAppVersionCode(this)));
			} catch (Exception ex) {
				Util.DisplayInfo("Update data error!");
			}
			params.add(new BasicNameValuePair("data", json.toString()));

			// 2: auto update
			NetworkTool updateThread = new NetworkTool(this,
					2,
					NetworkTool.UPDATE_ADDRESS, params, handler);
			new Thread(updateThread).start();

		}
	}

	private void submitAppSource() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		JSONObject appSourceJson = new JSONObject();
		Util.DisplayInfo("1 submitAppSource");

		try {
			// The PlatformId key and value 0 differ from the Platform key and value 1 in the other
			// requests.
			appSourceJson.put("PlatformId", 0);
			appSourceJson.put("AppId", 1000);
			appSourceJson.put("AppVersion", String.valueOf(Util.getAppVersionCode(this)));

			try {
				appSourceJson.put("AppSourceId",
						Integer.valueOf(APP_SOURCE_CODE));

			} catch (Exception ex) {
				appSourceJson.put("AppSourceId", 0);
			}

			String imei = Util.getImei(this);

			appSourceJson.put("IMEI", imei);

			// The reply is handled by handler case 4, which sets the reported flag on success.
			String date = Util.getCurrentDate();

			appSourceJson.put("Time", date);
			appSourceJson.put("Reserved", 0);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		params.add(new BasicNameValuePair("data", appSourceJson.toString()));

		Util.DisplayInfo("2 combine appSourceReport json"
				+ appSourceJson.toString());

		// 4: app source report
		NetworkTool appSourceThread = new NetworkTool(this,
				4,
				NetworkTool.APP_SOURCE_REPORT_ADDRESS, params, handler);
		new Thread(appSourceThread).start();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getString gives null when onSaveInstanceState stored nothing, which matches the unset
		// state.
		mCaptureImage = savedInstanceState.getString(CAPTURE_IMAGE_PATH);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is written while no capture is pending.
		if (mCaptureImage != null) {
			outState.putString(CAPTURE_IMAGE_PATH, mCaptureImage);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back finishes the activity, which reaches onDestroy and ends the whole process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyUp(keyCode, event);
	}
	
}
