/*
 * Sends form-encoded POST requests for several request kinds and returns the response text through
 * an Android Handler; it also offers a static GET helper and small string utilities. A caller
 * builds an instance with a kind, URL, parameter list and handler, then runs it. run calls
 * GetNetContent and wraps the resulting string in a Message whose what equals the kind.
 * GetNetContent never throws, because errors become the returned text. Each request creates its
 * own DefaultHttpClient and shuts its connection manager down afterwards, so requests share no
 * connection state.
 */
package com.tencent.qpik.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkTool implements Runnable{
	public final static int NETWORKTYPE_DATA_REPORT = 0;
	public final static int NETWORKTYPE_USR_SUGGESTION = 1;
	public final static int NETWORKTYPE_AUTO_UPDATE = 2;
	public final static int NETWORKTYPE_APP_RECOMMEND = 3;
	public final static int NETWORKTYPE_APP_SOURCE = 4;
	public final static int NETWORKTYPE_ADV_REQUEST = 1005;
	
	/**
	 * Read once at class load from the qpik.server system property, falling back to the default;
	 * the addresses below are built from it at the same moment, so setting the property later does
	 * not change them.
	 */
	private static final String SERVER = System.getProperty("qpik.server", "http://photo.example");
	public static String UPDATE_DATAREPORT = SERVER + "/dataCollection/dataCollection.php";
	public static String UPDATE_ADDRESS = SERVER + "/onlineUpdate/update.php";
	public static String FEEDBACK_ADDRESS = SERVER + "/custFeedback/feedback.php";
	public static String APP_SOURCE_REPORT_ADDRESS = SERVER + "/androidSourceSummary/android_source_summary.php";
	public static String ADV_ADDRESS = SERVER + "/imageAd/imagead.php";
	
	
	private Activity mActivity;
	private int mKind = -1;
	private boolean mCancelDown = false;
	private String mUrl = null;
	private List<NameValuePair> mParams;
	private Handler mHandler;
	
	public NetworkTool(Activity activity, int kind, String url, List<NameValuePair> params,Handler handler){
		mActivity = activity;
		mKind = kind;
		mUrl = url;
		mCancelDown = false;
		mParams = params;
		mHandler = handler;
	}
	public void cancelDownload(){
		mCancelDown = true;
	}
	/**
	 * The result is delivered only through mHandler. DATA_REPORT, APP_SOURCE and ADV_REQUEST store
	 * the text under "data", while USR_SUGGESTION and AUTO_UPDATE use "resultStr", so the handler
	 * must read the key that matches msg.what. APP_RECOMMEND and unknown kinds send no message.
	 */
	public void run() {
		
		if (mKind == NETWORKTYPE_DATA_REPORT){
			// ret may be null or an exception's text; it is forwarded unchecked.
			String ret = GetNetContent(mUrl,mParams);            		
			Message msg = new Message();
			msg.what = NETWORKTYPE_DATA_REPORT;
			Util.DisplayInfo("run NETWORKTYPE_DATA_REPORT data:" + ret);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", ret);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		else if (mKind == NETWORKTYPE_APP_SOURCE){
			String ret = GetNetContent(mUrl,mParams);            		
			Util.DisplayInfo("run NETWORKTYPE_APP_SOURCE data:" + ret);
			Message msg = new Message();
			msg.what = NETWORKTYPE_APP_SOURCE;
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", ret);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		else if (mKind == NETWORKTYPE_USR_SUGGESTION){
			String ret = GetNetContent(mUrl,mParams);            		
			Message msg = new Message();  
			msg.what = NETWORKTYPE_USR_SUGGESTION;
			Bundle bundle = new Bundle();
			Util.DisplayInfo("run NetworkTool resultStr:" + ret);
			bundle.putSerializable("resultStr", ret);
			msg.setData(bundle); 
			mHandler.sendMessage(msg);
		}
		else if (mKind == NETWORKTYPE_AUTO_UPDATE){
			String ret = GetNetContent(mUrl,mParams);            		
			Util.DisplayInfo("run NETWORKTYPE_AUTO_UPDATE data:" + ret);
			Message msg = new Message(); 
			msg.what = NETWORKTYPE_AUTO_UPDATE;
			Bundle bundle=new Bundle();
			bundle.putSerializable("resultStr", ret);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			}
		else if (mKind == NETWORKTYPE_APP_RECOMMEND){
		
		}
		else if (mKind == NETWORKTYPE_ADV_REQUEST){
			String ret = GetNetContent(mUrl,mParams);            		
			Util.DisplayInfo("run NETWORKTYPE_ADV_REQUEST data:" + ret);
			Message msg = new Message();
			msg.what = NETWORKTYPE_ADV_REQUEST;
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", ret);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}	
	}
		
	
	
	/**
	 * GETs with a 3 s connect and 5 s read timeout and returns the body decoded as UTF-8, each
	 * line followed by "\n", so "a\r\nb" comes back as "a\nb\n". Unlike GetNetContent, failures
	 * propagate to the caller, and a response with no entity gives an empty string.
	 */
	static public String getContent(String strUrl) throws Exception {

		Util.DisplayInfo("url:" + strUrl);
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		try {
		HttpParams params = client.getParams(); 
	    HttpConnectionParams.setConnectionTimeout(params, 3000);
	    HttpConnectionParams.setSoTimeout(params, 5000);
		HttpGet get = new HttpGet(strUrl);  	         
        HttpResponse response = client.execute(get);  
        HttpEntity	entity = response.getEntity();			
        if(entity != null){			        	
        	BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
        	try {
        	for (String s = reader.readLine() ; s != null; s = reader.readLine()) 
        	{
        		builder.append(s + "\n");
        	}	        
        	} finally {
        		reader.close();
        	}
		}
		} finally {
			// Runs whether or not reading failed, releasing the client's connections.
			client.getConnectionManager().shutdown();
		}
		return  builder.toString();
	}
	/**
	 * POSTs params as a UTF-8 form body, with the same timeouts as getContent and a 2048-byte
	 * socket buffer; how the response becomes a string depends on mKind.
	 */
	public String GetNetContent(String strUrl, List<NameValuePair> params) {
		
		Util.DisplayInfo("url:" + strUrl);
		String reStr = null;
		HttpClient client = new DefaultHttpClient();
		
		try {
			
			HttpParams httparams = client.getParams(); 
		    HttpConnectionParams.setConnectionTimeout(httparams, 3000);
		    HttpConnectionParams.setSoTimeout(httparams, 5000);
		    HttpConnectionParams.setSocketBufferSize(httparams, 2048);
		    HttpPost httpRequest = new HttpPost(strUrl); 
		    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
		    HttpResponse httpResponse = client.execute(httpRequest);  
		    // For suggestions, only status 200 yields the body; any other status returns "Error
		    // Response:" followed by the status line.
		    if(mKind == NETWORKTYPE_USR_SUGGESTION){
			    if (httpResponse.getStatusLine().getStatusCode() == 200){  
			    	reStr = EntityUtils.toString(httpResponse.getEntity()); 
			    }  
			    else{  
			    	reStr = "Error Response:" + httpResponse.getStatusLine().toString();  
			    }  
		    }
		    else if ((mKind == NETWORKTYPE_AUTO_UPDATE) || (mKind == NETWORKTYPE_DATA_REPORT) || (mKind == NETWORKTYPE_APP_RECOMMEND) || (mKind == NETWORKTYPE_APP_SOURCE) || (mKind == NETWORKTYPE_ADV_REQUEST)) { 
				HttpEntity	entity = httpResponse.getEntity();			
		        if(entity != null){
		        	
		        	StringBuilder builder = new StringBuilder();
		        	BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
		        	try {
		        	for (String s = reader.readLine() ; s != null; s = reader.readLine()) 
		        	{
		        		builder.append(s + "\n");
		        	}
		        	} finally {
		        		reader.close();
		        	}
		        	reStr = builder.toString();
		        }
		    }
		    return reStr; 
		}
		catch (Exception e) {
			// Any exception, a timeout included, becomes its toString text and is returned as
			// though it were the response, so callers receive it as ordinary data.
			Util.DisplayInfo("updateContent e: = " + e);
			reStr = e.toString();
			return reStr;
		}
		finally {
			// Runs after the return value is computed, on both the normal and the exception path.
			client.getConnectionManager().shutdown();
		}  
	}	
	/**
	 * Hex-encodes the MD5 digest of the string's default-charset bytes as 32 lowercase characters;
	 * returns null if the digest cannot be created.
	 */
	private static String Md5(String plainText) {
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			
			for (int offset = 0; offset < b.length; offset++) {
				// Bytes are signed, so negatives are shifted into 0–255 (-1 becomes 255, giving
				// "ff"), and values below 16 get a leading "0" (10 gives "0a"), so each byte
				// yields exactly two digits.
				i = b[offset];
				if(i<0)
					i+=256;
				if(i<16)
					buf.append("0");
				
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns the value stored under "info1" in the default shared preferences. On the first call
	 * it creates that value from the current time in milliseconds and commits it synchronously, so
	 * later calls return the same string until preferences are cleared.
	 */
	public static String getInfo1(Context context) {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String strInfo1 = mySharedPreferences.getString("info1", null);
	
		if(strInfo1==null){
			strInfo1 = String.valueOf(System.currentTimeMillis());
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("info1", strInfo1);
			editor.commit(); 
		}
		
	return strInfo1;
	}	
	/**
	 * Swaps each adjacent pair of characters and keeps a trailing odd character in place: "abcde"
	 * gives "badce". Applying it twice restores the input, and a null input throws.
	 */
	public static String changeStrOrder(String props){
		int len = props.length();
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<len; i+=2){
			if(len-i>1){
				sb.append(props.charAt(i+1)).append(props.charAt(i));
			}else if((len-1)==i){
				sb.append(props.charAt(i));
			}
		}
    return sb.toString();
	}
}
