/*
 * A single instance starts once through initialize with the application context. initialize takes
 * a full Wi-Fi lock, records the current network type and availability, and registers a
 * connectivity receiver. The receiver compares each broadcast with that record before calling
 * ServiceManager. Queries read the active NetworkInfo afresh on each call, and act as if no
 * network exists once release clears the context. release drops the receiver but leaves the Wi-Fi
 * lock, which only unlockWifi releases.
 */
package com.tencent.wns.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.tencent.wns.ServiceManager;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsConst;

import java.lang.reflect.Method;
import java.net.InetAddress;

/**
 * The device's network as WNS sees it: connectivity, APN and operator codes (WnsConst), a Wi-Fi
 * lock while the service runs, and a connectivity receiver that tells ServiceManager when the
 * Wi-Fi or mobile network comes or goes.
 */
public class AndroidDevice {
	private static final String TAG = AndroidDevice.class.getName();

	private static final AndroidDevice instance = new AndroidDevice();

	private Context mContext = null;
	private WifiManager.WifiLock mWifiLock = null;
	private BroadcastReceiver mReceiver = null;
	/**
	 * -1 means no active network; otherwise a ConnectivityManager type.
	 */
	private int mLastType = -2;
	private boolean mLastAvailable = false;

	public static AndroidDevice Instance() {
		return instance;
	}

	public synchronized void initialize(Context context) {
		// Further calls do nothing until release clears mContext.
		if (mContext != null) {
			return;
		}
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A failed lock is logged, and setup goes on without it.
		try {
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			mWifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "wns");
			mWifiLock.acquire();
		} catch (Exception e) {
			WNSLog.e(TAG, "wifi lock", e);
		}
		NetworkInfo info = getActiveNetwork();
		// Baseline, so a broadcast that repeats the current state is ignored.
		mLastType = info == null ? -1 : info.getType();
		mLastAvailable = isNetworkAvailable();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				onConnectivityChanged();
			}
		};
		mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Reports only real changes of the active network; Wi-Fi and mobile go to their own callbacks. */
	private void onConnectivityChanged() {
		NetworkInfo info = getActiveNetwork();
		int type = info == null ? -1 : info.getType();
		boolean available = isNetworkAvailable();
		if (type == mLastType && available == mLastAvailable) {
			return;
		}
		boolean wasWifi = mLastType == ConnectivityManager.TYPE_WIFI;
		mLastType = type;
		mLastAvailable = available;
		WNSLog.i(TAG, "network changed, type = " + type + ", available = " + available);
		// Losing Wi-Fi (no network after Wi-Fi) goes to the Wi-Fi callback. Wi-Fi to none calls
		// onWifiNetChanged(false); mobile to none, or Wi-Fi to mobile, calls onMobileNetChanged.
		if (type == ConnectivityManager.TYPE_WIFI || (type == -1 && wasWifi)) {
			ServiceManager.Instance().onWifiNetChanged(available);
		} else {
			ServiceManager.Instance().onMobileNetChanged(available);
		}
	}

	public synchronized void release() {
		if (mContext != null && mReceiver != null) {
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				WNSLog.e(TAG, "release", e);
			}
		}
		mReceiver = null;
		// After this, initialize can run again; the Wi-Fi lock is still held.
		mContext = null;
	}

	public synchronized void unlockWifi() {
		if (mWifiLock != null && mWifiLock.isHeld()) {
			mWifiLock.release();
		}
		mWifiLock = null;
	}

	private NetworkInfo getActiveNetwork() {
		Context context = mContext;
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public boolean isViaWIFI() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean is2GRadio() {
		NetworkInfo info = getActiveNetwork();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Indexed by WnsConst.APN codes (getAPN uses getAPNValue's result as the index), so the order
	 * must match those constants.
	 */
	private static final String[] APN_NAMES = { WnsConst.APNName.NAME_UNKNOWN, WnsConst.APNName.NAME_CMNET,
			WnsConst.APNName.NAME_CMWAP, WnsConst.APNName.NAME_3GNET, WnsConst.APNName.NAME_3GWAP,
			WnsConst.APNName.NAME_UNINET, WnsConst.APNName.NAME_UNIWAP, WnsConst.APNName.NAME_WIFI,
			WnsConst.APNName.NAME_CTWAP, WnsConst.APNName.NAME_CTNET, WnsConst.APNName.NAME_CMCC,
			WnsConst.APNName.NAME_UNICOM, WnsConst.APNName.NAME_CMCT };

	/** WnsConst.APN code: Wi-Fi, else the mobile APN's name, else the SIM's operator. */
	public int getAPNValue() {
		NetworkInfo info = getActiveNetwork();
		if (info == null) {
			return WnsConst.APN.unknow;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return WnsConst.APN.wifi;
		}
		String extra = info.getExtraInfo();
		if (extra != null) {
			// Lower-cased and matched by prefix, so a name with a suffix still matches; the first
			// code in the loop that matches wins.
			extra = extra.toLowerCase();
			// Covers the codes from cmnet to ctnet by value; the SIM-operator step below is the
			// only source of cmcc, unicom and cmct.
			for (int apn = WnsConst.APN.cmnet; apn <= WnsConst.APN.ctnet; apn++) {
				if (apn != WnsConst.APN.wifi && extra.startsWith(APN_NAMES[apn])) {
					return apn;
				}
			}
		}
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		// A missing SIM operator, or one that is not listed, falls through to unknow.
		if ("46000".equals(op) || "46002".equals(op) || "46007".equals(op)) {
			return WnsConst.APN.cmcc;
		} else if ("46001".equals(op)) {
			return WnsConst.APN.unicom;
		} else if ("46003".equals(op)) {
			return WnsConst.APN.cmct;
		}
		return WnsConst.APN.unknow;
	}

	public String getAPN() {
		return APN_NAMES[getAPNValue()];
	}

	/**
	 * APN-name codes and SIM-operator codes map to the same operator constants.
	 */
	public int getOperatorByAPN(int apn) {
		switch (apn) {
		case WnsConst.APN.cmnet:
		case WnsConst.APN.cmwap:
		case WnsConst.APN.cmcc:
			return WnsConst.Operator_CMCC;
		case WnsConst.APN._3gnet:
		case WnsConst.APN._3gwap:
		case WnsConst.APN.uninet:
		case WnsConst.APN.uniwap:
		case WnsConst.APN.unicom:
			return WnsConst.Operator_Unicom;
		case WnsConst.APN.ctwap:
		case WnsConst.APN.ctnet:
		case WnsConst.APN.cmct:
			return WnsConst.Operator_CMCT;
		case WnsConst.APN.wifi:
			return WnsConst.Operator_WIFI;
		default:
			return WnsConst.Operator_Unknown;
		}
	}

	public String getDeviceInfo() {
		// Values go in unescaped.
		return "model=" + Build.MODEL + "&os=" + Build.VERSION.RELEASE + "&sdk=" + Build.VERSION.SDK_INT
				+ "&apn=" + getAPN();
	}

	/** Free bytes on external storage, 0 when it is not mounted. */
	public long getExternalStorageSpace() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
				// Cast to long before multiplying: 1,000,000 blocks of 4096 bytes is
				// 4,096,000,000, which would overflow an int.
				return (long) fs.getAvailableBlocks() * fs.getBlockSize();
			}
		} catch (Exception e) {
			WNSLog.e(TAG, "getExternalStorageSpace", e);
		}
		return 0;
	}

	/** DNS servers of the active network, as resolution diagnostics. */
	public static class DNSInfo {
		private String servers = "";

		public static DNSInfo refreshDNSInfo(Object unused) {
			DNSInfo dns = new DNSInfo();
			Context context = instance.mContext;
			// API 23 and up read LinkProperties; servers stays empty when the context is null or a
			// lookup fails.
			if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				LinkProperties lp = cm == null ? null : cm.getLinkProperties(cm.getActiveNetwork());
				if (lp != null) {
					StringBuilder sb = new StringBuilder();
					for (InetAddress a : lp.getDnsServers()) {
						sb.append(sb.length() > 0 ? "," : "").append(a.getHostAddress());
					}
					dns.servers = sb.toString();
				}
			} else if (context != null) {
				// getActiveNetwork is API 23; older devices keep them in the system properties net.dns1 and net.dns2.
				try {
					Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
					StringBuilder sb = new StringBuilder();
					for (String key : new String[] { "net.dns1", "net.dns2" }) {
						// Null target, because get is a static method.
						String a = (String) get.invoke(null, key);
						if (a != null && a.length() > 0) {
							sb.append(sb.length() > 0 ? "," : "").append(a);
						}
					}
					dns.servers = sb.toString();
				} catch (Exception e) {
					WNSLog.e(TAG, "refreshDNSInfo", e);
				}
			}
			return dns;
		}

		@Override
		public String toString() {
			// The APN is read when this string is built, not when the DNS info was refreshed.
			return "DNS = [" + servers + "], APN = " + instance.getAPN();
		}
	}
}
