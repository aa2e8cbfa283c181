/*
 * Collects a contact string and feedback text, packs them with device and app details into one
 * JSON object, and posts it from a background thread as a single "data" form field. onCreate sets
 * things up in a fixed order: it looks up the views, attaches the click listeners, sets the labels
 * and the watcher that enables sending, and then creates the reply handler. Sending shows a
 * progress dialog. The handler, created on the UI thread, dismisses the dialog, reads the numeric
 * Ret field from the reply, and then either closes the screen or shows a toast.
 */
package com.tencent.qpik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qpik.R;
import com.tencent.qpik.util.NetworkTool;
import com.tencent.qpik.util.Util;
import com.tencent.qpik.view.QPickPrgsDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The activity is its own click listener for both navbar buttons, and onClick tells them apart by
 * view id.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener{

	private Button btnSend;
	private Button btnCancel;
	private TextView tvNavTitle;
	private EditText etContact;
	private EditText etContent;
	private TextWatcher twContent;
	/**
	 * The dialog is created on the first send and reused for every later send; the reply handler
	 * dismisses it.
	 */
	private QPickPrgsDialog dialog;
	/**
	 * This handler receives the network reply. It is built in initHandler, which onCreate calls
	 * before any click can reach sendFeedback.
	 */
	private  Handler handler ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		// findView must run before setOnClick and init, because both use the views it assigns.
		findView();
		setOnClick();
		init();
		initHandler();
		
	}

	private void findView(){
		tvNavTitle = (TextView) findViewById(R.id.navbar_title);
		btnCancel = (Button) findViewById(R.id.navbar_backbtn);
		btnSend = (Button) findViewById(R.id.navbar_rightbtn);
		etContact = (EditText) findViewById(R.id.feedback_view_contact);
		etContent = (EditText) findViewById(R.id.feedback_view_content);
	}
	
	private void init(){
		tvNavTitle.setText(getResources().getString(R.string.feedback_nav_title));
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setText(getResources().getString(R.string.feedback_nav_cancel));
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setText(getResources().getString(R.string.feedback_nav_send));
		
		// The check runs after every edit, so clearing the text disables send again. For example,
		// typing "a" enables send and deleting it disables send.
		twContent = new TextWatcher() {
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
				// send is only allowed with non-empty content
				if(etContent.getEditableText().toString().length()==0)btnSend.setEnabled(false);
				else btnSend.setEnabled(true);
			}
		};
		etContent.addTextChangedListener(twContent);
		// Send starts disabled because the content field begins empty and the watcher only fires
		// on edits.
		btnSend.setEnabled(false);
	}
	
	private void initHandler(){
		 handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:// 解析JSON
					// The dialog is dismissed before parsing so that it closes on every outcome,
					// including a reply that fails to parse.
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					Bundle bundle = msg.getData();
					String result = bundle.getString("resultStr");
					Util.DisplayInfo("feedback result:"+result);
					Log.d("Feedback", "Return: " + msg.getData());
					try {
						JSONObject obj = new JSONObject(result);
						// Ret 0 means success and closes the screen, while -1 and -2 each have
						// their own message. Any other value, or a reply that is not JSON or lacks
						// Ret, shows the network error toast.
						int succ = obj.getInt("Ret");
						if(succ == 0){
							Toast.makeText(FeedbackActivity.this, R.string.feedback_send_succeed, Toast.LENGTH_SHORT).show();
							FeedbackActivity.this.finish();
						}
						else if(succ == -1){
							Toast.makeText(FeedbackActivity.this, R.string.feedback_send_failed, Toast.LENGTH_SHORT).show();
						}
						else if(succ == -2){
							Toast.makeText(FeedbackActivity.this, R.string.feedback_invalid_platform, Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(FeedbackActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(FeedbackActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				default:
					break;
				}
			}
		};
	}
	
	private void setOnClick(){
		btnCancel.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.navbar_backbtn:
			FeedbackActivity.this.finish();
			break;
		case R.id.navbar_rightbtn:
			// A single dialog instance is reused across repeated sends.
			if(dialog==null){
				dialog = new QPickPrgsDialog(this);
			}
			dialog.show();
			sendFeedback();
			break;
		}
	}
	
	/**
	 * Builds the request body and starts the worker thread, then returns at once; the result
	 * arrives later through handler.
	 */
	private void sendFeedback(){

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		JSONObject json = new JSONObject();
		try{
			 
			// Platform and AppId are fixed numbers, and both reserved fields are sent as 0.
			json.put("Platform", 1);
			json.put("PhoneVersion", Util.getPhoneVersion());
			json.put("OSVersion", Util.getOSVersion());
			json.put("IMEI", Util.getImei(this));
			json.put("AppId", 1000);
			json.put("AppVersion", String.valueOf(Util.getAppVersionCode(this)));
			// Null views fall back to empty strings so that the Contact and Content keys are still
			// sent.
			if(etContact!=null)json.put("Contact", etContact.getText().toString());
			else json.put("Contact", "");
			if(etContent!=null)json.put("Content", etContent.getText().toString());
			else json.put("Content", "");
			 
			json.put("Reserved1", 0);
			json.put("Reserved2", 0);
		} 
		catch(Exception e){
			// A failure here is only logged, and whatever was put before it is still sent.
			Util.DisplayInfo("feedback data error!"); 
		}

		Util.DisplayInfo("feedback jason data:"+json.toString());
		Log.d("Feedback", json.toString());
		// The whole JSON object travels as one form field named data.
		params.add(new BasicNameValuePair("data", json.toString()));
		// The request runs on a new thread so it does not block the UI, and the handler passed in
		// is how the reply gets back.
		NetworkTool updateThread = new NetworkTool(this, 1,
				NetworkTool.FEEDBACK_ADDRESS, params, handler);
		new Thread(updateThread).start();
	}

}
