/*
 * Runs two QR-code operations, verify and close, through Oicq.Helper and allows only one of them
 * in flight at a time. beginWork sets a shared busy flag; a failed start clears it at once, and
 * the onVerifyCode or onCloseCode callback clears it when the result arrives. A request made while
 * busy returns false without replacing the stored handler. The nested Utils class takes the 32
 * characters after a marker in a QR message and decodes them with a URL-style base64 table into a
 * 24-byte array.
 */
package com.tencent.wns.oicq;

import com.tencent.wns.Tools.WNSLog;

public class StatePass {

	public static final String TAG = StatePass.class.getName();
	private volatile boolean 							isWorking = false;
	private Event.StatePassEvent.OnVerify2DCodeFinished 	verify2DCodeFinished_EventHandler;
	private Event.StatePassEvent.OnClose2DCodeFinished 	close2DCodeFinished_EventHandler;
	
	/**
	 * Returns true only if the busy flag was free and the helper returned -1001. On any other
	 * return the flag is released so a new request can start.
	 */
	public boolean verify2DCode(String account, long appId, boolean bClose, byte[] qrcode, int version, Event.StatePassEvent.OnVerify2DCodeFinished handler) {
		boolean result = true;
		if (!beginWork())
		    return false;
		verify2DCodeFinished_EventHandler = handler;
		WNSLog.i(TAG, "BEGIN Verify2DCode <" + account + "> with CLOSE = " + bClose);
		result = (-1001==Oicq.Helper.VerifyCode(account, appId, bClose, qrcode, version));
		if (!result) finishWork();
        return result;
	}
	
	public boolean close2DCode(String userid, long appid, byte[] qrmsg, int version, Event.StatePassEvent.OnClose2DCodeFinished handler) {
		boolean result = true;
		if(!beginWork()) return false;
		close2DCodeFinished_EventHandler = handler;
		WNSLog.i(TAG, "BEGIN Close2DCode <" + userid + ">");
		result = (-1001==Oicq.Helper.CloseCode(userid, appid, qrmsg, version));
		if (!result) finishWork();
        return result;
	}

    /**
     * The check and set are synchronized, so two threads cannot both see the flag clear and start
     * at once. Returns false when already busy.
     */
    synchronized public boolean beginWork() {
		boolean result;
		if (isWorking) {
			result = false;
			WNSLog.d(TAG, "WARN : StatePass is BUSY now...");
		}
		else {
            result = true;
		    isWorking = true;
		}
        return result;
    }

    synchronized public void finishWork() {
	    isWorking = false;	
	}
    
    /**
     * Releases the busy flag even when no handler is set. finishWork runs after the handler
     * returns, so a handler that starts a new request from inside this callback is refused as
     * busy.
     */
    public void onVerifyCode(String userid, byte[] appName, byte[] errMsg, int ret) {
		WNSLog.i(TAG, "END Verify2DCode <" + userid + "> with ret = " + ret);
		if(verify2DCodeFinished_EventHandler != null)
			 verify2DCodeFinished_EventHandler.onVerify2DCode(userid, appName, errMsg, ret);
		finishWork();
    }
	
    public void onCloseCode(String userid, byte[] appName, byte[] errMsg, int ret){
		WNSLog.i(TAG, "END Close2DCode <" + userid + "> with ret = " + ret);
		if(close2DCodeFinished_EventHandler != null)
			 close2DCodeFinished_EventHandler.onClose2DCode(userid, appName, errMsg, ret);
		finishWork();
    }

    public static class Utils
    {
    	private static final String TAG_QRCODE_LOGIN_PARSE = "?k=";
    	/**
    	 * Returns null when the marker is absent, when fewer than 32 characters follow it
    	 * (substring throws and is caught), or when decoding throws or returns null.
    	 */
    	public static byte[] getQRCodeBytes(String qrCodeMsg) {
    		String qr_code = new String(qrCodeMsg);
    		byte[] qrBytes = null;
    		try{
    			int q_index = qr_code.indexOf(TAG_QRCODE_LOGIN_PARSE);
    			if(q_index != -1){
    				// 32 base64 characters carry 32*6 = 192 bits, exactly the 24 bytes of the
    				// decode buffer.
    				qr_code = qr_code.substring(q_index + TAG_QRCODE_LOGIN_PARSE.length(), q_index + TAG_QRCODE_LOGIN_PARSE.length() + 32);
    				qrBytes = base64_decode_url(qr_code.getBytes(), qr_code.length());
    	    		}else
    					return null;
    		}catch(Exception e){
    			return null;
    		}
    		return qrBytes;
    	}

    	// Base64 URL 变体：'*' 代替 '+'，'-' 代替 '/'，'_' 为填充符
    	private static final char base64_pad_url = '_';
    	private static final short[] base64_reverse_table_url = {
    		-1,-1,-1,-1,	  -1,-1,-1,-1,	   -1,-1,-1,-1,	   -1,-1,-1,-1,	// 00-0F
    		-1,-1,-1,-1,	  -1,-1,-1,-1,	   -1,-1,-1,-1,	   -1,-1,-1,-1,	// 10-1F
    		-1,-1,-1,-1,	  -1,-1,-1,-1,	   -1,-1,62,-1,	   -1,63,-1,-1,	// 20-2F
    		52,53,54,55,	56,57,58,59,	 60,61,-1,-1,	   -1,-1,-1,-1, // 30-3F

    		-1, 0, 1, 2,	3, 4, 5, 6,	
    		7, 8, 9,10,	   11,12,13,14,	   // 40-4F
    		15,16,17,18,	19,20,21,22,	
    		23,24,25,-1,	-1,-1,-1,-1,	// 50-5F

    		-1,26,27,28,	29,30,31,32,
    		33,34,35,36,	37,38,39,40,    // 60-6F
    		41,42,43,44,	45,46,47,48, 
    		49,50,51,-1,	-1,-1,-1,-1,	// 70-7F

    		-1,-1,-1,-1,	  -1,-1,-1,-1,	   -1,-1,-1,-1,	   -1,-1,-1,-1,	// 80-8F
    		-1,-1,-1,-1,	  -1,-1,-1,-1,	   -1,-1,-1,-1,	   -1,-1,-1,-1,	// 90-9F
    		-1,-1,-1,-1,	  -1,-1,-1,-1,	   -1,-1,-1,-1,	   -1,-1,-1,-1,	// A0-AF
    		-1,-1,-1,-1,	  -1,-1,-1,-1,	   -1,-1,-1,-1,	   -1,-1,-1,-1,	// B0-BF

    		-1,-1,-1,-1,	  -1,-1,-1,-1,	   -1,-1,-1,-1,	   -1,-1,-1,-1,	// C0-CF
    		-1,-1,-1,-1,	  -1,-1,-1,-1,	   -1,-1,-1,-1,	   -1,-1,-1,-1,	// D0-DF
    		-1,-1,-1,-1,	  -1,-1,-1,-1,	   -1,-1,-1,-1,	   -1,-1,-1,-1,	// E0-EF
    		-1,-1,-1,-1,	  -1,-1,-1,-1,	   -1,-1,-1,-1,	   -1,-1,-1,-1	// F0-FF
    	};

    	public static byte[] base64_decode_url(byte[] in_str, int in_len) {
    		// Sized for the 32-character input from getQRCodeBytes; shorter input leaves the
    		// remaining bytes zero.
    		byte[] out_str = new byte[24];
    	   	int c = 0;
    		int  out_str_index = 0;
    		int in_index = 0;
    		// 已解码的有效字符个数
    		int i = 0;
    		while (in_len-- > 0) {
    			c = in_str[in_index++];

    			// Decoding stops at a zero byte or the pad character. c keeps that value so the
    			// padding check after the loop can see it.
    			if (c == 0 || c == base64_pad_url) break;
    			
    			if (c==32) 
    				c = 42;

    			// Each valid character yields a 6-bit value. Characters whose table entry is
    			// negative are skipped below without advancing i, so they do not shift the
    			// 4-character grouping.
    			c = base64_reverse_table_url[c];

    			if (c < 0) continue;
    			// Four 6-bit values fill three bytes: the first gives the top 6 bits of byte 0;
    			// the second its low 2 bits and the top 4 of byte 1; the third the low 4 of byte 1
    			// and the top 2 of byte 2; the fourth the low 6 of byte 2. Example: values 1,2,3,4
    			// give 0x04, 0x20, 0xC4.
    			switch (i % 4) {
    			case 0:
    				out_str[out_str_index] = (byte)(c << 2);
    				break;
    			case 1:
    				out_str[out_str_index++] |= (c >> 4);
    				out_str[out_str_index]	= (byte)((c & 0x0f) << 4);
    				break;
    			case 2:
    				out_str[out_str_index++] |= (c >> 2);
    				out_str[out_str_index]	= (byte)((c & 0x03) << 6);
    				break;
    			case 3:
    				out_str[out_str_index++] |= (byte)c;
    				break;
    			}
    			i++;
    		}

    		// Only reached through the pad character. A count with i%4 of 0 or 1 returns null.
    		// With 2 values the index moves past the partial byte and the next byte is set to 0;
    		// with 3 values the partial byte itself is set to 0.
    		if (c == base64_pad_url) {
    			switch (i % 4) {
    			case 0:
    			case 1:
    				return null;
    			case 2:
    				out_str_index++;
    			case 3:
    				out_str[out_str_index++] = 0;
    				break;
    			}
    		}

    		return out_str;
    	}
    }
}
