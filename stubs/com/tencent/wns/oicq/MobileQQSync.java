package com.tencent.wns.oicq;

import android.content.Context;

/**
 * Stand-in for the Mobile QQ app's shared sign-in (another app, a sign-in service), which is not
 * rebuilt: a sync always reports no account, which Login turns into error 527.
 */
public class MobileQQSync {

	public interface OnSyncAccountCompleteListener {
		void onSyncAccountComplete(MobileQQAccount info, String uin);
	}

	public static class MobileQQAccount {
		public byte[] A2;
		public byte[] D2;
		public byte[] A2Key;
	}

	public static class MobileQQSyncHelper {
		public String userAccount;
		public int appId;

		public void sync(Context context, int appId, String account, OnSyncAccountCompleteListener listener) {
			this.userAccount = account;
			this.appId = appId;
			listener.onSyncAccountComplete(null, account);
		}
	}
}
