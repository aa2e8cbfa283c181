/*
 * Shows the about screen with the installed version and a server-supplied version string, and runs
 * a manual update check when the update row is tapped. update() posts device details to
 * NetworkTool.UPDATE_ADDRESS on a new thread and shows a progress dialog. NetworkTool answers
 * through the handler as message 2, carrying the raw JSON reply. The handler closes the dialog
 * and, depending on the reply's Ret code, shows an update dialog or a toast. initHandler() runs
 * last in onCreate, so the handler exists before any tap can start a request.
 */
package com.tencent.qpik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qpik.R;
import com.tencent.qpik.config.GlobalConfig;
import com.tencent.qpik.util.NetworkTool;
import com.tencent.qpik.util.Util;
import com.tencent.qpik.view.QPickPrgsDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * handler and dialog are shared between update(), which shows the dialog and passes the handler to
 * the worker, and handleMessage, which dismisses the dialog.
 */
public class AboutActivity extends Activity implements View.OnClickListener {
    private TextView tvTitle, tvAppVersion, tvUpdateVersion;
    private ImageButton ibNavbarBack;
    private RelativeLayout rlVersionUpdate ,rlWelcome;
    private Handler handler;
    private QPickPrgsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        findView();
        setOnClick();
        init();
        initHandler();
    }

    /**
     * Fills in the version labels; the about_app_version string is a format pattern, and the
     * version name is substituted into it.
     */
    private void init() {
        tvTitle.setText(getResources().getString(
                R.string.about_title));
        String versionName = Util.getAppVersionName(this);
        String data = getResources().getString(R.string.about_app_version);
        data = String.format(data, versionName);
        tvAppVersion.setText(data);

        // The stored "servervname" value, or the local version name when it is absent, is itself
        // used as a format pattern with the version name as its argument.
        data = GlobalConfig.getValue("servervname", Util.getAppVersionName(this));
        if (data == null) {
            data = null;
        } else {
            data = String.format(data, versionName);
        }
        tvUpdateVersion.setText(data);
    }

    private void findView() {
        tvTitle = (TextView) findViewById(R.id.navbar_title);
        ibNavbarBack = (ImageButton) findViewById(R.id.navbar_backbtn);
        rlVersionUpdate = (RelativeLayout) findViewById(R.id.update);
        rlWelcome = (RelativeLayout) findViewById(R.id.welcome);
        tvAppVersion = (TextView) findViewById(R.id.app_version);
        tvUpdateVersion = (TextView) findViewById(R.id.update_version_num);
    }

    private void setOnClick() {
        ibNavbarBack.setOnClickListener(this);
        rlVersionUpdate.setOnClickListener(this);
        rlWelcome.setOnClickListener(this);
    }

    /**
     * Only the three views registered in setOnClick() reach this switch, so any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update:
                update();
                break;
            case R.id.welcome:
                Intent intent = new Intent();
                intent.setClass(AboutActivity.this, QpikGuideActivity.class);
                startActivity(intent);
                break;
            case R.id.navbar_backbtn:
                this.finish();
                break;

        }
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 2 is the request id given to NetworkTool in update(); other message codes are
                // ignored.
                switch (msg.what) {
                    case 2:

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The reply arrives as the "resultStr" entry of the message's Bundle; a
                        // null or malformed string makes the JSONObject constructor throw, which
                        // ends in the network_error toast.
                        String result = msg.getData().getString("resultStr");
                        Util.DisplayInfo("update result:" + result);
                        Log.d("Update APP", "manual - handler.result: " + result);
                        try {
                            JSONObject obj = new JSONObject(result);
                            // Ret 0 means an update is offered, a negative value is treated as a
                            // network error, and a positive value means the installed version is
                            // already the newest.
                            int ret = obj.getInt("Ret");
                            if (ret == 0) {
                                // "Data" is itself a JSON string; it is parsed again to read the
                                // version code, notes, download url, button labels and dialog
                                // title.
                                String data = obj.getString("Data");
                                if (data != null) {
                                    JSONObject dataObj = new JSONObject(data);
                                    String versioncode = dataObj
                                            .getString("versioncode");
                                    String whatisnew = dataObj
                                            .getString("whatisnew");
                                    // A missing key makes getString throw, so a reply missing any
                                    // of these fields shows the network_error toast instead of the
                                    // dialog.
                                    String url = dataObj.getString("url");
                                    String btn1 = dataObj.getString("btn1");
                                    String btn2 = dataObj.getString("btn2");
                                    String title = dataObj.getString("title");

                                    whatisnew = whatisnew.replace("\\n", "\n");  // turn escaped line breaks into real ones

                                    Util.DisplayInfo("versioncode:" + versioncode);
                                    Util.DisplayInfo(" whatisnew:" + whatisnew);
                                    Util.DisplayInfo("url:" + url);
                                    showUpdateDialog(whatisnew, url, title, btn1, btn2);
                                }
                            } else if (ret < 0) {
                                Toast.makeText(AboutActivity.this,
                                        R.string.network_error,
                                        Toast.LENGTH_SHORT).show();
                            } else if (ret > 0) {
                                Toast.makeText(AboutActivity.this,
                                        R.string.update_newest,
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(AboutActivity.this,
                                    R.string.network_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }

        };
    }

    /**
     * The positive button opens url with an ACTION_VIEW intent, so the system picks an app,
     * usually a browser, to download from it. The negative button has an empty listener, and
     * AlertDialog dismisses itself on any button press.
     */
    private void showUpdateDialog(String whatisnew, final String url,
                                  String title, String btn1, String btn2) {

        final String tmpUrl = url;
        new AlertDialog.Builder(AboutActivity.this)
                .setTitle(title)
                .setMessage(whatisnew)
                .setPositiveButton(btn1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(tmpUrl);
                        intent.setData(content_url);
                        AboutActivity.this.startActivity(intent);
                    }
                }).setNegativeButton(btn2, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();

    }

    /**
     * Sends the update request. The JSON payload goes as a single form field named "data", and the
     * progress dialog stays up until the handler gets message 2.
     */
    private void update() {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // The display name of the current locale's language decides the Market field: only a name
        // equal to "English", ignoring case, selects "en"; everything else, including null,
        // selects "cn".
        String language = this.getResources().getConfiguration().locale
                .getDisplayLanguage();

        JSONObject json = new JSONObject();
        try {
            json.put("Platform", 1);
            json.put("PhoneVersion", Util.getPhoneVersion());
            json.put("OSVersion", Util.getOSVersion());
            json.put("IMEI", Util.getImei(this));

            if (language != null && language.equalsIgnoreCase("English")) {
                json.put("Market", "en");
            } else {
                json.put("Market", "cn");
            }

            json.put("AppId", 1000);
            json.put("AppVersion", String.valueOf(Util.getAppVersionCode(this)));
        } catch (Exception e) {
            Util.DisplayInfo("Update data error!");
        }

        Util.DisplayInfo("Update jason data:" + json.toString());

        params.add(new BasicNameValuePair("data", json.toString()));

        NetworkTool updateThread = new NetworkTool(this, 2,
                NetworkTool.UPDATE_ADDRESS, params, handler);

        // The network call runs on a plain thread so the UI thread does not block; the result
        // comes back only through handler.
        new Thread(updateThread).start();

        // The dialog is created once and reused for later checks.
        if (dialog == null)
            dialog = new QPickPrgsDialog(this);
        dialog.show();

    }

}
