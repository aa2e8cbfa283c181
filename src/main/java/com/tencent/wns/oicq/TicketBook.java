package com.tencent.wns.oicq;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
    }
	
    /**
     * Returns null when context is null.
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
    
    /**
     * Reads the ticket through Oicq.Helper, not from DATA.
     */
    public static WUserSigInfo getTicket(String userAccount, long appId) {
    	WUserSigInfo sig = Oicq.Helper.GetLocalSig(userAccount, appId);
    	return sig;
    }
    
    public static boolean setTicket(String userAccount, long appId, WUserSigInfo sig) {
		return true;
    }
    
    public static boolean load() {
    	boolean bSuccess = true;
        return bSuccess;
    }

    public static boolean save() {
    	boolean bSuccess = true;
        return bSuccess;
    }
    
    /**
     * Output streams are flushed before they are closed. Objects of any other type are ignored. An
     * IOException is printed and not rethrown.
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
