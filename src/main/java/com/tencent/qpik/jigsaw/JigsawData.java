/*
 * Scans the media store for images and groups them by directory into folder records held in the
 * static picData list. Construction replaces picData with an empty list. startGetData then runs
 * the query on a new thread, builds a separate list, assigns it to picData at the end and posts
 * MSG_BROWSER_DATA_READY to the given handler.
 */
package com.tencent.qpik.jigsaw;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.tencent.qpik.data.QpikMessage;
import com.tencent.qpik.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class JigsawData {
	Context mContext;
	public static ArrayList<JigsawFloderStruct> picData;
	/**
	 * Maps each directory key to its folder's index in the list being built.
	 */
	private HashMap<String, Integer> dirList;
	private Handler mHandler;

	public JigsawData(Context context) {
		mContext = context;
		if (picData != null) {
			picData.clear();
		}
		picData = new ArrayList<JigsawFloderStruct>();

		if (dirList != null) {
			dirList.clear();
		}

		dirList = new HashMap<String, Integer>();
	}

	public void startGetData(Handler handler) {
		mHandler = handler;
		new Thread(new Runnable() {
			@Override
			public void run() {
				getPicDataFromSystemDB();
			}
		}).start();
	}

	public void getPicDataFromSystemDB() {
		Cursor cursor = mContext.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);
		ArrayList<JigsawFloderStruct> tmpPicData = new ArrayList<JigsawFloderStruct>();
		dirList.clear();
		if (cursor != null) {
			int index = 0;
			int i;
			if (cursor.moveToFirst()) {
				do {
					String filePath = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

					String dir = Util.Path2Dir(filePath);
					long id = cursor
							.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

					// A new directory gets the next index: for images in A, B, A the map becomes A
					// to 0 and B to 1, and folder 0 ends with both A pictures in query order.
					if (!dirList.containsKey(dir)) {
						dirList.put(dir, index++);
						JigsawFloderStruct jFloderStruct = new JigsawFloderStruct();

						jFloderStruct.setDir(dir);
						jFloderStruct.newPicturesObj();

						JigsawFileStruct jFileStruct = new JigsawFileStruct();
						jFileStruct.setFilePath(filePath);
						jFileStruct.setId(id);
						jFloderStruct.addPictures(jFileStruct);
						tmpPicData.add(jFloderStruct);
					} else {
						i = dirList.get(dir);
						JigsawFileStruct jFileStruct = new JigsawFileStruct();
						jFileStruct.setFilePath(filePath);
						jFileStruct.setId(id);
						tmpPicData.get(i).addPictures(jFileStruct);// 此处是把除第一张图之外的其它图片的路径添加进去
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			int length = tmpPicData.size();
			Util.DisplayInfo("picData length:" + length);
			// Folder names are derived from the directory paths once the scan is done.
			for (i = 0; i < length; i++) {
				tmpPicData.get(i).setName(
						Util.Path2Name(tmpPicData.get(i).getDir()));
				Util.DisplayInfo("path: "+ tmpPicData.get(i).getName());
			}

			picData = tmpPicData;
			// tell the folder list to refresh
			mHandler.sendEmptyMessage(QpikMessage.MSG_BROWSER_DATA_READY);

		} else {
			// A null cursor leaves picData empty and sends no message, so the folder list stays
			// empty.
			Util.DisplayInfo("SDCard are not prepared!");
		}
	}

}
