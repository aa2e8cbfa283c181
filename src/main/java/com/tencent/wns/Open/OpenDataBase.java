/*
 * Keeps a persistent map from an open id and app id pair to a user account name. The map is stored
 * with Java serialization in openData.db under the app's files directory. Every public accessor
 * loads the map on first use, or falls back to an empty map if the file cannot be read. Each
 * change rewrites the whole file through save. setContext must have run first, because load and
 * save read dataFile.
 */
package com.tencent.wns.Open;

import android.content.Context;

import com.tencent.wns.Tools.Convert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpenDataBase {

	protected static OpenDataBase instance = new OpenDataBase();
	
	protected String dataFile = null;
	
	/**
	 * Keys are built by makeDataBaseId; the field is null until the first load.
	 */
	protected ConcurrentHashMap<String /* OpenId */, String /* UserName */> data = null;
	
	protected Context theContext = null;
	
	public static void init(Context context) {
		OpenDataBase.Instance().setContext(context);
	}
	
	public static OpenDataBase Instance() {
		if (instance == null) {
			instance = new OpenDataBase();
		}
		
		return instance;
	}
	
	/**
	 * The key is the hex text of openId, then @@##, then the decimal appId, so app 100 ends in
	 * @@##100. openKey plays no part, and a null openId gives a null key.
	 */
	protected String makeDataBaseId(byte[] openId, byte[] openKey,
			long appId) {
		String theKey = null;
		
		if (openId != null) {
			String openIdStr = Convert.bytes2HexStr(openId);
			String appIdStr = String.valueOf(appId);
			theKey = openIdStr + "@@##" + appIdStr;
		}
		
		return theKey;
	}
	
	public boolean addOpenAccount(byte[] openId, byte[] openKey, long appId, String userAccount) {
		boolean result = false;
		
		if (data == null) {
			load();
		}
		if (data == null) {
			data = new ConcurrentHashMap<String, String>();
		}
		
		String ID = makeDataBaseId(openId, openKey, appId);
		if (ID != null && userAccount != null) {
			data.put(ID, userAccount);
			result = save();
		}
		
		return result;
	}
	
	public boolean removeOpenAccount(byte[] openId, byte[] openKey, long appId) {
		boolean result = false;
		
		if (data == null) {
			load();
		}
		if (data == null) {
			data = new ConcurrentHashMap<String, String>();
		}
		
		String ID = makeDataBaseId(openId, openKey, appId);
		if (ID != null) {
			data.remove(ID);
			result = save();
		}
		
		return result;
	}
	
	/**
	 * Removes only the first entry whose account equals userAccount. It returns false if no entry
	 * matches or the file write fails.
	 */
	public boolean removeOpenAccount(String userAccount) {
		boolean result = false;
		
		if (data == null) {
			load();
		}
		if (data == null) {
			data = new ConcurrentHashMap<String, String>();
		}
		
		Iterator<Map.Entry<String, String>> iterator;
		String theKey = null;
		for (iterator = data.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, String> openAccount = iterator.next();
			if (openAccount.getValue().equals(userAccount)) {
				theKey = (String) openAccount.getKey();
				break;
			}
		}
		
		if (theKey != null) {
			data.remove(theKey);
			result = save();
		}
		
		return result;
	}
	
	public String getUserAccountByOpenId(byte[] openId, byte[] openKey, long appId) {
		String userAccount = null;
		
		if (data == null) {
			load();
		}
		if (data == null) {
			data = new ConcurrentHashMap<String, String>();
		}
		
		String ID = makeDataBaseId(openId, openKey, appId);
		userAccount = (String)data.get(ID);
		
		return userAccount;
	}
	
	/**
	 * Any failure, including a null dataFile or a missing file, is swallowed and leaves data
	 * unchanged. The stored object is accepted only if it is a ConcurrentHashMap.
	 */
	public boolean load() {
		boolean resu = false;
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try {
			fis = new FileInputStream(dataFile);
			ois = new ObjectInputStream(fis);

			Object obj = ois.readObject();

			if (obj instanceof ConcurrentHashMap<?, ?>) {
				data = (ConcurrentHashMap<String, String>) obj;
				resu = true;
			}
		} catch (Exception e) {
		} finally {
			closeStream(ois);
			closeStream(fis);
		}

		return resu;
	}
	
	/**
	 * Overwrites the file with the full map and returns false on any exception.
	 */
	public boolean save() {
		boolean resu = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		try {

			fos = new FileOutputStream(dataFile);
			oos = new ObjectOutputStream(fos);

			oos.writeObject(data);
			oos.close();
			resu = true;
		} catch (Exception e) {
		} finally {
			closeStream(oos);
			closeStream(fos);
		}

		return resu;
	}
	
	public void setContext(Context context) {
		theContext = context;
		
		if (context != null) {
			dataFile = theContext.getFilesDir() + File.separator + "openData.db";
		}
	}
	
    /**
     * Output streams are flushed before they close; an IOException is only printed.
     */
    public static void closeStream(Object stream) {    
        if (stream == null)    
            return;    
        try {    
            if (stream instanceof InputStream) {    
                ((InputStream) stream).close();    
            } else if (stream instanceof OutputStream) {    
                ((OutputStream) stream).flush();    
                ((OutputStream) stream).close();    
            }    
        } catch (IOException e) { 
        	e.printStackTrace();
        }    
    }

}
