/*
 * Keeps user records in an in-memory map keyed by account, backed by a UserDB that is written on a
 * background handler thread. init must run first: it starts the thread, opens the database and
 * queues a load that fills the map and then sets loaded. Writes change the map at once and post
 * the database change to the thread. Reads use the map once loaded and query the database before
 * then. IP lists and B2 login keys go only through the database.
 */
package com.tencent.wns.Configuration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsType.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class DataModule implements Handler.Callback{
	private static final String TAG = DataModule.class.getName();
	private static final int WHAT_LOAD_DATAS = 1;
	private static DataModule sDataModule = null;
	private HashMap<String, UserInfo> userInfoMap = new HashMap<String, UserInfo>();
	private CommonTaskThread taskThread = null;
	private UserDB mUserDB = null;
	private Handler mHandler = null;
	public static int BACKUP_SERVER_IP = 0;
	public static int OPTIMUM_IP = 1;
	/**
	 * volatile, so any thread sees the flag the task thread sets after filling the map.
	 */
	private volatile boolean loaded;

	private DataModule() {
	}

	public static DataModule Instance() {
		if (null == sDataModule) {
			sDataModule = new DataModule();
		}
		return sDataModule;
	}

	public void init(Context context) {
		// A repeated init reuses the thread, because getCommonTaskLooper starts it only once.
		if ( taskThread == null) {
			taskThread = new CommonTaskThread("DataBaseTaskThread");
		}
		
		Looper looper = taskThread.getCommonTaskLooper();
		// If no looper is returned, the handler and database stay unset.
		if (looper != null) {
			mHandler = new Handler(looper, this);
			mUserDB = new UserDB(context);
			mHandler.sendEmptyMessage(WHAT_LOAD_DATAS);
		}
	}

	private void loadDatas() {
		// Runs on the task thread. The lock is held only while copying rows in, so the database
		// read never blocks callers.
		List<UserInfo> userInfos = mUserDB.getUserInfos();
		synchronized (userInfoMap) {
			for (UserInfo userInfo : userInfos) {
				// A later row with the same account overwrites an earlier one.
				userInfoMap.put(userInfo.getAcount(), userInfo);
			}
		}
		loaded = true;
	}

	public void replaceUser(final UserInfo userInfo) {
		WNSLog.w(TAG, "replaceUser getAcount() = " + userInfo.getAcount());
		synchronized (userInfoMap) {
		// 删除已有冲突用户
		Iterator<Entry<String, UserInfo>> it = userInfoMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Entry<String, UserInfo> entry = it.next();
			UserInfo val = entry.getValue();
			// Drops the first entry with the same uin under any account. Example: uin 100 stored
			// as account a and then replaced as account b leaves only b.
			if (val.getUin().equals(userInfo.getUin())) {
				it.remove();
				break;
			}
		}

		userInfoMap.put(userInfo.getAcount(), userInfo);
		}
		// The database write runs later on the task thread, after the map already shows the
		// change.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mUserDB.replaceUserInfo(userInfo);
			}
		});
	}

	public void deleteUser(final String userAccount) {
		WNSLog.w(TAG, "deleteUser userAccount = " + userAccount);
		synchronized (userInfoMap) {
			userInfoMap.remove(userAccount);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mUserDB.deleteUserInfo(userAccount);
			}
		});
	}

	public void updateLoginType(final String userAccount,final int loginType) {
		WNSLog.w(TAG, "updateLoginType userAccount = " + userAccount + ", loginType" + loginType);
		synchronized (userInfoMap) {
			UserInfo userInfo = userInfoMap.get(userAccount);
			if (userInfo != null) {
				// Changes the cached object in place, so earlier holders of it also see the new
				// type.
				userInfo.setloginType(loginType);
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mUserDB.updateLoginType(userAccount,loginType);
			}
		});
	}

	public UserInfo getUserInfoByAccount(String userAccount) {
		// Before the load finishes, this read goes straight to the database on the caller's
		// thread.
		if (loaded) {
			synchronized (userInfoMap) {
				return userInfoMap.get(userAccount);
			}
		}
		return mUserDB.getUserInfo(userAccount);
	}

	public List<UserInfo> getUserList() {
		if (loaded) {
			synchronized (userInfoMap) {
				// Returns a copy, so callers can iterate without holding the lock.
				return new ArrayList<UserInfo>(userInfoMap.values());
			}
		}
		return mUserDB.getUserInfos();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case WHAT_LOAD_DATAS:
			loadDatas();
			break;
		}
		// Returning true tells the Handler the message is handled.
		return true;
	}

	public void getIPListByType( List<IpInfo> list,int type) {
		if ( list != null) {
			// Runs on the caller's thread and fills the given list in place.
			mUserDB.getIPList(list,type);
		}
	}

	public void replaceIP( final List<IpInfo> list,final int type) {
		if ( list != null) {
			// The list is read later on the task thread, so the caller should not change it after
			// this call.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mUserDB.replaceIP(list, type);
				}
			});
		}
	}
	
	public void updateB2Key(final String uin, final byte[] B2Key,final byte[] GTKB2, final byte[] UID)
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mUserDB.updateB2Key(uin, B2Key, GTKB2, UID);
			}
		});
	}
	
	public B2LoginInfo getB2LoginInfobyUin(String UIN)
	{
		// A null uin returns null without a database query.
		return UIN == null ? null : mUserDB.getB2keybyUin(UIN);
	}
	
	/**
	 * Queued to the task thread like the other writes.
	 */
	public void deleteB2LoginInfo(final String uin)
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mUserDB.deleteB2Key(uin);
			}
		});
	}

		/**
		 * Quitting the looper drops writes that are still queued. Clearing sDataModule makes the
		 * next Instance() build a new module, which needs init again.
		 */
		public synchronized void finialize() {
		if( mHandler != null){
			mHandler.getLooper().quit();
			mHandler= null;
			taskThread = null;
		}
		sDataModule = null;
	}
}
