/*
 * Keeps a process-wide map from an account-and-app-id token to WUserSigInfo and saves it by Java
 * serialization to a file in the app's files directory. init must run first: it records the
 * context, derives the file path and loads any saved map into DATA. setTicket only writes to DATA,
 * while hasTicket and getTicket ask Oicq.Helper for the local signature instead of reading DATA.
 * save writes a snapshot of DATA back to the file.
 */
package com.tencent.wns.oicq;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oicq.wlogin_sdk.request.WUserSigInfo;

public class TicketBook {

	public static ConcurrentHashMap<String, WUserSigInfo> 	DATA 		= new ConcurrentHashMap<String, WUserSigInfo>();
	public static String 									DATAFILE 	= null;
	public static Context 									CONTEXT 	= null;
	
	public static String getToken(String account, long appid) {
    	return account.concat("@*@*@").concat(String.valueOf(appid));
    }
    
	public static void init(Context context)
    {
		CONTEXT = context;
		DATAFILE = getFilename(context);
		load();
    }
	
    /**
     * Returns null for a null context; load and save then return false because the stream
     * constructor throws on a null name.
     */
    public static String getFilename(Context context)
    {
    	String filename = null;
    	if(context != null) {
	        filename = context.getFilesDir().getAbsolutePath()+"/"+"ticket.book";
    	}
        return filename;
    }

    public static boolean hasTicket(String userAccount, long appId) {
    	return (getTicket(userAccount, appId)!=null);
    }
    
    public static WUserSigInfo getTicket(String userAccount, long appId) {
    	WUserSigInfo sig = Oicq.Helper.GetLocalSig(userAccount, appId);
    	return sig;
    }
    
    public static boolean setTicket(String userAccount, long appId, WUserSigInfo sig) {
		// A null sig is rejected with false and leaves DATA unchanged; an existing entry for the
		// same token is replaced.
		if (sig == null) return false;
		DATA.put(getToken(userAccount, appId), sig);
		return true;
    }
    
    /**
     * Reads DATAFILE (a serialized map of token to ticket) into DATA; false when it can't be read.
     */
    @SuppressWarnings("unchecked")
    public static boolean load() {
    	boolean bSuccess = true;
    	ObjectInputStream in = null;
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream(DATAFILE);
    		in = new ObjectInputStream(fis);
    		// Entries merge into DATA, overwriting equal tokens but keeping any that are not in
    		// the file.
    		DATA.putAll((Map<String, WUserSigInfo>) in.readObject());
    	} catch (Exception e) {
    		bSuccess = false;
    	} finally {
    		closeStream(in);
    		closeStream(fis);
    	}
        return bSuccess;
    }

    public static boolean save() {
    	boolean bSuccess = true;
    	ObjectOutputStream out = null;
    	FileOutputStream fos = null;
    	try {
    		fos = new FileOutputStream(DATAFILE);
    		out = new ObjectOutputStream(fos);
    		// Copies into a plain HashMap so that a snapshot of the concurrent map is written.
    		out.writeObject(new HashMap<String, WUserSigInfo>(DATA));
    		out.close();
    	} catch (Exception e) {
    		bSuccess = false;
    	} finally {
    		closeStream(out);
    		closeStream(fos);
    	}
        return bSuccess;
    }
    
    /**
     * Takes Object so one helper closes both stream kinds. Output streams are flushed before
     * closing, other types are ignored, and an IOException is printed rather than thrown.
     */
    public static void closeStream(Object stream) {
    	if(stream != null) {
	    	try {
	    		if(stream instanceof InputStream) {
	    			((InputStream)stream).close();
	    		} else if(stream instanceof OutputStream) {
	    			((OutputStream)stream).flush();
	    			((OutputStream)stream).close();
	    		}
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
}
