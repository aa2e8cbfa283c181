/*
 * Static helpers for byte arrays, dotted IPv4 text and external-storage state: comparing, hex or
 * character dumps, and wiping buffers; the methods share no state.
 */
package com.tencent.wns.Tools;

import android.os.Environment;

public class Util {

	public static boolean hasSdcard() {
		// True only for MEDIA_MOUNTED; read-only or removed storage gives false.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private static final boolean print = false;

	public static void print(byte[] data) {
	}

	/**
	 * 比较两个byte[]数组是否相等
	 * 
	 * @param arrayA
	 * @param arrayB
	 * @return false 表示不相等, true 表示相等
	 */
	public static boolean compare(final byte[] arrayA, final byte[] arrayB) {
		boolean ret = false;

		// Differing lengths return false at once; a null argument throws NullPointerException when
		// its length is read.
		if (arrayA.length == arrayB.length) {
			for (int i = 0; i < arrayB.length; i++) {
				if (arrayA[i] != arrayB[i]) {
					return ret;
				}
			}

			ret = true;
		}

		return ret;
	}

	/**
	 * 字节数组转字符串
	 * 
	 * @param data
	 * @return
	 */
	public static String bytesToString(final byte[] data) {
		if (data != null) {
			StringBuilder result = new StringBuilder();

			for (byte b : data) {
				// %x formats a Byte unsigned, so {1, -1} becomes "01 ff " with a trailing space.
				result.append(String.format("%02x ", b));
			}
			return result.toString();
		}
		return "";
	}

	/**
	 * bytes as characters; "" if a byte is not a valid character
	 * 
	 * @param value
	 * @return
	 */
	public static String bytesToASCIIString(byte[] value) {
		String out_str = "";
		if (value != null) {
			try {
				StringBuilder result = new StringBuilder();
				for (byte ch : value) {
					// %c rejects a negative byte with an exception, which the catch turns into an
					// empty result for the whole array.
					result.append(String.format("%c", ch));
				}
				out_str = result.toString();
			} catch (Exception e) {
				out_str = "";
				WNSLog.i("util","bytesToASCIIString fail");
			}
		}
		return out_str;
	}

	public static String bytesToASCIIString(byte[] value, int Length) {
		String out_str = "";
		if (value != null) {
			try {
				StringBuilder result = new StringBuilder();

				// Reads the first Length bytes; a Length beyond the array throws inside the try
				// and so also yields "".
				for (int i = 0; i < Length; i++) {
					result.append(String.format("%c", value[i]));
				}

				out_str = result.toString();
			} catch (Exception e) {
				out_str = "";
				WNSLog.i("util","bytesToASCIIString fail");
			}
		}
		return out_str;
	}

	/**
	 * IP结构体, 转字符串
	 * 
	 * @param data
	 * @return format xx.xx.xx.xx
	 */
	public static String IPToString(final byte[] data) {
		if (data != null) {
			StringBuilder ipBuilder = new StringBuilder();
			for (int i = 0; i < data.length; i++) {
				if (i != 0)
					ipBuilder.append('.');
				// Maps signed bytes to 0..255: 192 is stored as -64, and (-64 + 256) % 256 = 192.
				ipBuilder.append((data[i] + 256) % 256);
			}
			return ipBuilder.toString();
		}
		return "";
	}

	public static byte[] StringToIP(final String data) {
		byte[] ip = null;
		if (data != null) {
			String[] tmp = data.split("\\.");
			if (tmp != null) {
				ip = new byte[tmp.length];
				for (int i = 0; i < ip.length; i++) {
					// The cast keeps the low 8 bits, so "192" is stored as -64; a non-numeric part
					// throws NumberFormatException to the caller.
					ip[i] = (byte) Integer.parseInt(tmp[i]);
				}
			}
		}
		return ip;
	}

	/**
	 * 清理值, 内存
	 * 
	 * @param value
	 */
	public static void ZeroMemory(byte[] value) {
		// Overwrites in place, so the caller's array no longer holds its contents; null input
		// throws.
		for (int i = 0; i < value.length; i++) {
			value[i] = (byte) 0x00;
		}
	}
}
