/*
 * Lets a Qzone caller pick and edit an image. onCreate opens a system chooser for images at once,
 * and the chosen Uri is turned into a file path, checked, and handed to ShowImageActivity. When
 * editing returns, the output path goes back through CallbackManager and the activity finishes.
 * The two request codes tell the two round trips apart in onActivityResult.
 */
package com.tencent.qpik.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.tencent.connect.dataprovider.CallbackManager;
import com.tencent.qpik.R;
import com.tencent.qpik.util.Util;

/**
 * 从QZone跳转调用Qpik
 */
public class QzoneEntryActivity extends Activity {
	
	private static final int RESULT_CHOOSER = 0;// 调用系统相册完成选择的请求码
	private static final int RESULT_BEAUTY = 1;// 从编辑界面返回的请求码

	/**
	 * Created in onCreate before the chooser opens, so it is ready when the RESULT_BEAUTY reply
	 * arrives.
	 */
	private CallbackManager mCallManager;// Qzone回调管理引用
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mCallManager = new CallbackManager(this);
		this.goToChooser();
	}

	/**
	 * 跳转到系统相册进行获取图片文件的Uri
	 */
	private void goToChooser() {
		// 调用系统默认相册：
		Intent intent = new Intent();  
		intent.setType("image/*");  
		intent.setAction(Intent.ACTION_GET_CONTENT);  
		// createChooser wraps the ACTION_GET_CONTENT intent so the user picks which app supplies
		// the image.
		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_picture)), RESULT_CHOOSER); 
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 进行请求码判定
		switch (requestCode) {
		
		// case 1 为编辑界面传回的请求码
		case RESULT_BEAUTY:
			// The edit result is handled whatever its resultCode; the path is sent with empty text
			// only when extras exist, and finish() runs in every case.
			if (data != null && data.getExtras() != null) {
				String filePath = data.getExtras().getString("specified_output_image_path");
				mCallManager.sendTextAndImagePath("", filePath);
			}
			finish();
			break;
			
		// case 0 为系统相册传回的请求码
		case RESULT_CHOOSER:
			if (resultCode != RESULT_OK) {
				finish();
			} else {
				// 点击确定
				String uriPath = null;
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// The query asks for the DATA column to get a file path; if the resolver returns
				// no cursor, the Uri's own path is used instead.
				Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null,
						null);
				if (actualimagecursor != null) {
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					uriPath = actualimagecursor
							.getString(actual_image_column_index);
					actualimagecursor.close();
				} else {
					uriPath = uri.getPath();
				}

				// A null result from Util.getBmpSize counts as an unreadable image; the toast is
				// shown and the method returns without finishing, so the activity stays open.
				if (uriPath == null || Util.getBmpSize(uriPath) == null) {
					Toast.makeText(
							this,
							getResources().getString(R.string.not_find_picture),
							Toast.LENGTH_LONG).show();
					return;
				}
				String str = Util.getExtensionName(uriPath);
				// Only all-lowercase or all-uppercase extensions match, so a name ending in ".Jpg"
				// is rejected.
				if (!(str.equals("png") || str.equals("PNG") || str.equals("jpg") || str.equals("JPG")
						|| str.equals("bmp") || str.equals("BMP") || str.equals("jpeg") || str.equals("JPEG")
						|| str.equals("gif") || str.equals("GIF"))) {
					Toast.makeText(
							this,
							getResources().getString(R.string.not_find_picture),
							Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(this, ShowImageActivity.class);
				// These extras mark the launch as a Qzone call; the edited result comes back under
				// RESULT_BEAUTY.
				intent.putExtra("qzone_call", true);
				intent.putExtra("image_path", uriPath);
				startActivityForResult(intent, RESULT_BEAUTY);
			}
			break;
		}
	}
}
