/*
 * Process-wide singleton that holds the client's session and configuration state. Login data
 * (cached uin, account string, B2 keys) lives in memory and is loaded lazily from DataModule.
 * Server configuration is kept as a map of encoded UniAttribute blobs and persisted with Java
 * serialization in the app's files directory. Config flow: readDefaultSettings loads the saved
 * map, saveConfig merges incoming maps into it, Settings re-derives typed values, and
 * notifyUpdateConfig pushes a copy to the WnsListener and the registered OnUpdateConfigListeners.
 * Cookies and the IP principle are stored in SharedPreferences. readDefaultSettings must run
 * first, because it sets the Context that every file and preference access uses.
 */
package com.tencent.wns.Configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.Session.SessionManager;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsListener;
import com.tencent.wns.WnsType;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.oicq.Oicq;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class GlobalManager {
	
	private static final String TAG = GlobalManager.class.getName();
	
	private static GlobalManager globalManager = new GlobalManager();
	
	public static GlobalManager Instance() {
		return globalManager;
	}
	
	private GlobalManager() {
		
	}
	private WnsListener mWnsListener = null;
	public synchronized void setWnsListener(WnsListener l) {
		mWnsListener = l;
	}
	public WnsListener getWnsListener() {
		return mWnsListener;
	}
	
	/**
	 * Asks the Oicq helper for the local signature only once it reports Avalible. Each non-null
	 * answer is cached in mWUserSigInfo, so when the helper is unavailable or returns null, the
	 * last good signature (or the initial empty instance) is returned.
	 */
	public WUserSigInfo getWUserSigInfo() {
		WUserSigInfo wUserSigInfo;
		if ( Oicq.getInitState() == Oicq.InitState.Avalible ) {
			wUserSigInfo = Oicq.Helper.GetLocalSig( getUserAccountString(), 549000910L );
			if ( wUserSigInfo != null ) {
				mWUserSigInfo = wUserSigInfo;
				return mWUserSigInfo;
			}
		}
	
		return mWUserSigInfo;
	}
	public void setWUserSigInfo( WUserSigInfo sig ) {
		mWUserSigInfo = sig;
	}
	
	/**
	 * Package-visible and never assigned in this class; it stays null unless set from the same
	 * package.
	 */
	WloginSimpleInfo simpleInfo = null;
	
	
	/**
	 * Numeric uin. It is 0 after resetUserInfo, so getUserAccount then yields "0" rather than an
	 * empty string.
	 */
	private long mCachedUin = 0;
	private String mUserAccount = null;
	private WnsType.UserInfo mUserInfo = null;
	
	private int appId = 0;
	private int releaseVersion = 0;
	private String versionString = "";
	private String qua = "";
	private String buildNumber = "";
	
	/**
	 * In-memory cache of the B2 keys for the current uin. null means "not loaded yet", so the
	 * getters hit DataModule again on their next call.
	 */
	private B2LoginInfo loginInfo = null;
	
	Context context;
	
	private WUserSigInfo mWUserSigInfo = new WUserSigInfo();
	
	/**
	 * Plain ArrayList returned by reference from getLogUploadReqList, so callers see and share the
	 * live list.
	 */
	List<WnsCmdLogUploadReq> listLogUploadReq = new ArrayList<WnsCmdLogUploadReq>();

	private boolean mNetBroken = false;

	public byte[] getUID() {
		// Loaded once per account and cached until clearB2LoginInfo or the next setB2LoginInfo;
		// returns null if nothing is stored for the uin.
		if( loginInfo == null ){
			loginInfo = DataModule.Instance().getB2LoginInfobyUin(getUserAccount());
		}
		return ( loginInfo != null ) ? loginInfo.UID : null;
	}
	/**
	 * Reads straight from DataModule for any account and does not touch the loginInfo cache.
	 */
	public B2LoginInfo getB2LoginInfo( String account ) {
		B2LoginInfo info = DataModule.Instance().getB2LoginInfobyUin( account );
		return info;
	}

	
	/**
	 * Same lazy load as getUID: the first call after a clear queries DataModule by the numeric uin
	 * string. It returns null when no record exists.
	 */
	public byte[] getB2(){
		if( loginInfo== null )
			loginInfo = DataModule.Instance().getB2LoginInfobyUin(getUserAccount());
		if (loginInfo != null)
			return loginInfo.B2;
		else
			return null;
	}
	
	public byte[] getGTKEY_B2(){
		if( loginInfo== null )
			loginInfo = DataModule.Instance().getB2LoginInfobyUin(getUserAccount());
		if (loginInfo != null)
			return loginInfo.GTK_B2;
		else
			return null;
	}
	
	/**
	 * Replaces the in-memory cache whatever account is passed, and also persists the keys under
	 * that account through DataModule.
	 */
	public void setB2LoginInfo( String account, byte[] b2, byte[] gtkB2, byte[] uid) {
		loginInfo = new B2LoginInfo( b2, gtkB2, uid );
		DataModule.Instance().updateB2Key( account, b2, gtkB2, uid);
	}
	
	/**
	 * Reloads the stored record if the cache is empty, swaps in the new UID, then rewrites all
	 * three fields through setB2LoginInfo so memory and storage agree.
	 */
	public void setUID( byte[] uid ) {
		if( loginInfo== null )
			loginInfo = DataModule.Instance().getB2LoginInfobyUin(getUserAccount());
		
		loginInfo.UID = uid;
		
		setB2LoginInfo( getUserAccount(), loginInfo.B2, loginInfo.GTK_B2, loginInfo.UID);
	}
	
	public void clearB2LoginInfo() {
		loginInfo = null;
	}
	
	public void addLogUploadReq( WnsCmdLogUploadReq req ) {
		listLogUploadReq.add(req);
	}
	
	void removeLogUploadReq( WnsCmdLogUploadReq req ){
		listLogUploadReq.remove(req);
	}
	
	public List<WnsCmdLogUploadReq> getLogUploadReqList() {
		return listLogUploadReq;
	}
	
	/**
	 * Only a transition to broken is reported to ServiceManager (state 1); setting false just
	 * clears the flag.
	 */
	public void setNetBroken( boolean bool ) {
		mNetBroken = bool;
        if(bool) {
            ServiceManager.Instance().notifyConnectionState(1);
        }
	}
	
	public boolean isNetBroken() {
		return mNetBroken;
	}

	public long getCachedUin(){
		return mCachedUin;
	}
	
	public void setCachedUin(String account, long Uin, WnsType.UserInfo userInfo){
		mUserAccount = account;
		mCachedUin = Uin;
		mUserInfo = userInfo;
	}
	
	/**
	 * Returns the uin as text, e.g. 12345 -> "12345". getUserAccountString returns the separately
	 * stored account name, or "" when none is set.
	 */
	public String getUserAccount(){
		return String.valueOf(mCachedUin);
	}
	
	public String getUserAccountString(){
		return mUserAccount == null? "" : mUserAccount;
	}
	
	/**
	 * The stored B2 row is deleted before resetUserInfo, because the reset zeroes mCachedUin and
	 * getUserAccount would then name uin "0" instead of the current user.
	 */
	public void clearUserInfo(){
		DataModule.Instance().deleteB2LoginInfo(getUserAccount());
		loginInfo = null;
		resetUserInfo();
	}
	
	//resets the in-memory user state but keeps the stored account data
	public void resetUserInfo() {
		setCachedUin( null, 0, null);
		clearB2LoginInfo();
		setShamHeartBeat( false );
	}
	
	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		WNSLog.i(TAG, "appid = "+appId);
		this.appId = appId;

	}

	public int getReleaseVersion() {
		return releaseVersion;
	}

	public void setReleaseVersion(int releaseVersion) {
		WNSLog.i(TAG, "releaseVersion = "+releaseVersion);
		this.releaseVersion = releaseVersion;
	}

	public void setVersionString(String versionStr) {
		versionString = versionStr;
	}
	
	public String getVersionString() {
		return versionString;
	}
	
	public void setQua(String qua) {
		WNSLog.i(TAG, "setQua = "+qua);
		this.qua = qua;
	}
	public String getQua() {
		return qua;
	}
	
	public Context getContext() {
		return context;
	}

	
	/**
	 * Stores the Context used by every later file and preference access. A saved config is applied
	 * to Settings and broadcast. With no saved file, an empty map is installed so later saveConfig
	 * merges have a target, and Cookies is initialised to "".
	 */
	public void readDefaultSettings(Context theContext) {
		context = theContext;
		globalConfig = loadConfig(configPath);
		if( globalConfig != null ){
			settings.onConfigUpdate(globalConfig);
			notifyUpdateConfig();
		}else{
			//Brand new device starts here!
			globalConfig = new HashMap <String, byte[]>();
			SharedPreferences settingPreferences = context.getSharedPreferences(wnsPath, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settingPreferences.edit();
			editor.putString("Cookies", "");
			editor.commit();
			
		}
		
	}
	
	public Settings getSettings(){
		return settings;
	}
	
	/**
	 * Returns null when no config is held or the map is empty. Otherwise it returns configForUI, a
	 * byte-level copy built once and replaced only by notifyUpdateConfig, so merges done by
	 * saveConfig are not visible here until that runs.
	 */
	public Map <String, byte[]> getConfig(){
		synchronized (this) {
			return (globalConfig == null || globalConfig.size() <= 0) ? null
					: (configForUI == null ? (configForUI = copyConfig(globalConfig)) : configForUI);
		}
	}
	
	/**
	 * Merges and persists the map but does not call notifyUpdateConfig, so the WnsListener and
	 * OnUpdateConfigListeners are not told.
	 */
	public void setConfig( Map <String, byte[]> config ){
		printConfigItem(config);
		saveConfig( config, configPath );
	}
	
	/**
	 * Returns null if the name is null, the file does not exist under getFilesDir, or reading or
	 * deserialising fails; failures are logged, not thrown. The stream is closed in finally only
	 * when it was actually opened.
	 */
	public Map <String, byte[]> loadConfig( String fileName ){
		Map <String, byte[]> config = null;
		if( fileName == null ) return null;
		synchronized (this) {
			boolean exist = false;
			ObjectInputStream in = null;
			try{
				File fileDir = context.getFilesDir();
				String strFilePath = fileDir.getAbsolutePath() + File.separator + fileName;
				File filePath = new File( strFilePath );
				if( filePath.exists() ){
					exist = true;
				}else{
					return null;
				}
				
				FileInputStream f = context.openFileInput(fileName);
				
				if( f == null ) return null;
				
				// If wrapping in ObjectInputStream fails, the raw stream is closed here, because
				// the finally block only closes the wrapper.
				try {
					in = new ObjectInputStream( new BufferedInputStream( f ) );
				} catch (IOException e) {
					f.close();
					throw e;
				}
				
				config = (Map <String, byte[]>)in.readObject();
				
				printConfigItem(config);
				
				
			}catch(Exception e){
				WNSLog.e(TAG, "loadConfig fail", e);
				config = null;
			}finally{
				if( exist && in != null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return config;
	}
	
	/**
	 * Merges config into globalConfig first; only if the merge ran (both maps non-null) are
	 * Settings and IpInfoManager refreshed and the whole merged map written. Before
	 * readDefaultSettings, globalConfig is null, so nothing is saved.
	 */
	public void saveConfig( Map <String, byte[]> config, String fileName ){
		if( config == null ) return;
		synchronized (this) {
			String strFileName = fileName;
			ObjectOutputStream out = null;
			try{
				if( addConfigItem( globalConfig, config ) ){
					settings.onConfigUpdate(globalConfig);

					IpInfoManager.Instance().onConfigUpdate(globalConfig);
					// Mode 0 is Context.MODE_PRIVATE, so the file is overwritten with the full
					// merged map, not appended.
					FileOutputStream of = context.openFileOutput( strFileName, 0 );
					out = new ObjectOutputStream( new BufferedOutputStream( of ) );
					out.writeObject( globalConfig );
				}					
			}catch(Exception e){
				WNSLog.e(TAG, "saveConfig fail", e);
			}finally{
				if( out != null ){
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Top-level keys missing from dest are added as-is, sharing the source array. For a shared
	 * key, both blobs are decoded and each source attribute overwrites or adds to the dest
	 * attributes, then the result is re-encoded. Example: dest "WNSSettting" {RequestTimeout=60,
	 * AccPort=80} merged with src {RequestTimeout=30} gives {RequestTimeout=30, AccPort=80}.
	 * Returns false only when either map is null.
	 */
	synchronized boolean addConfigItem( Map <String, byte[]> dest, Map <String, byte[]> src ){
		if( dest != null && src != null ){
			Set keySet = src.keySet();
			Iterator it = keySet.iterator();
			while( it.hasNext() ){
				String mainKey = (String) it.next();
				if( !dest.containsKey(mainKey) ){					
					dest.put(mainKey, src.get(mainKey));
				}
				else{
					byte[] destConfigData = dest.get(mainKey);    
					UniAttribute destBody = new UniAttribute();
	
					destBody.decode(destConfigData);							
					byte[] srcConfigData = src.get(mainKey);
					UniAttribute srcBody = new UniAttribute();
					
					srcBody.decode(srcConfigData);
	
					Set<String> rawSet = srcBody.getKeySet();
					Iterator<String> rawIt = rawSet.iterator();
					while( rawIt.hasNext() ){
						String rawKey = rawIt.next();
						destBody.put(rawKey, srcBody.get(rawKey));
						WNSLog.i(TAG, "destBody "+rawKey+" = "+destBody.get(rawKey));
					}
					
					destConfigData = destBody.encode();
					dest.put(mainKey, destConfigData);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Decodes each top-level blob as a UniAttribute and logs every inner key and value. It changes
	 * nothing.
	 */
	void printConfigItem( Map <String, byte[]> src ){
		if( src != null ){
			Set keySet = src.keySet();
			Iterator it = keySet.iterator();
			while( it.hasNext() ){
				String mainKey = (String) it.next();
				WNSLog.e(TAG, "mainKey = "+mainKey);
				byte[] srcConfigData = src.get(mainKey);    
				UniAttribute srcBody = new UniAttribute();

				srcBody.decode(srcConfigData);							

				Set<String> rawSet = srcBody.getKeySet();
				Iterator<String> rawIt = rawSet.iterator();
				while( rawIt.hasNext() ){
					String rawKey = rawIt.next();
					WNSLog.i(TAG, rawKey + " = "+srcBody.get(rawKey));
				}
			}
		}
	}
	
	public String getWNSPath(){
		return wnsPath;
	}
	
	/**
	 * null means "not read yet"; the first getConfigCookies loads it from preferences with "" as
	 * the fallback.
	 */
	String Cookies = null;
	public String getConfigCookies(){
		if( Cookies == null ){
			Cookies = context.getSharedPreferences(wnsPath, Context.MODE_PRIVATE).getString("Cookies", "");
		}
		return Cookies;
	}
	
	
	/**
	 * A null argument is ignored, so cookies can be cleared only by passing "".
	 */
	public void setConfigCookies( String theCookies ){
		if( theCookies != null ){
			Cookies = theCookies;
			SharedPreferences settingPreferences = context.getSharedPreferences(wnsPath, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settingPreferences.edit();
			editor.putString("Cookies", theCookies);
			editor.commit();
		}
	}
	

	
	/**
	 * The value 2 serves as the "not loaded" marker: getIpPrinciple reads the stored int (default
	 * 0) while the field still holds 2.
	 */
	private byte mIpPrinciple = 2;
	public byte getIpPrinciple(){
		if( mIpPrinciple == 2 ){
			mIpPrinciple = (byte) context.getSharedPreferences(wnsPath, Context.MODE_PRIVATE).getInt("IpPrinciple", 0);
		}
		return mIpPrinciple;
	}
	
	/**
	 * Writes to preferences only when the value changes, which avoids a commit on repeated calls.
	 */
	public void setIpPrinciple( byte ipPrinciple ){

		if( mIpPrinciple != ipPrinciple ){
			mIpPrinciple = ipPrinciple;
			SharedPreferences settingPreferences = context.getSharedPreferences(wnsPath, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settingPreferences.edit();
			editor.putInt("IpPrinciple", ipPrinciple);
			editor.commit();
		}
	}

	Map <String, byte[]>  globalConfig = null;
	Map <String, byte[]>  configForUI = null;
	String configPath = "wns_configV1";
	String wnsPath = "wns_data";
	Settings settings = new Settings();
	String rootName = "wns_config";

	
	/**
	 * Copies every byte array, so changes made to the returned map's arrays by a listener or UI
	 * cannot alter globalConfig.
	 */
	Map <String, byte[]> copyConfig( Map <String, byte[]> src )
	{
		if( src == null ) return null;
		Map <String, byte[]> dest = new HashMap <String, byte[]>();
		Set keySet = src.keySet();
		Iterator it = keySet.iterator();
		while( it.hasNext() ){
			String mainKey = (String) it.next();
			
			byte[] srcConfigData = src.get(mainKey);    
            byte[] destConfigData = new byte[srcConfigData.length];
            System.arraycopy(srcConfigData, 0, destConfigData, 0, srcConfigData.length);
            dest.put(mainKey, destConfigData);
		}
		return dest;
	}
	
	/**
	 * Builds a fresh copy for getConfig and the WnsListener under this object's lock. The settings
	 * listeners are called after that lock is released and receive the Settings object, not the
	 * map.
	 */
	public void notifyUpdateConfig(){
		synchronized (this) {
			try{
				configForUI = copyConfig(globalConfig);
				if( mWnsListener != null && configForUI != null ){
					mWnsListener.onConfigUpdate(configForUI);
				}
			}catch( Exception e ){
				WNSLog.e(TAG, "notifyUpdateConfig fail!", e);
			}
		}
		
		notifyUpdateConfigListeners();
	}
	
	/**
	 * Typed values derived from the config. The defaults below apply until onConfigUpdate
	 * overrides them; most timings are in milliseconds.
	 */
	public class Settings{
		String settingFile = null;
		public int heartbeat_interval_idle = 1200 * 1000;
		public int heartbeat_interval = 180 * 1000;
		public int max_connection_count = 2;
		
		public int recv_timeout = 20000;
		public int send_timeout = 20000;
		
		public int logfile_size = 2 * 1024 * 1024;
		public int logfile_count = 10;
		public int logfile_level = 2;

		public int checkA2_interval = 1;
		public int request_timeout = 60 * 1000;
		public int max_packet_size = 10*1024*1024;//10M
		public int connect_timeout = 20 * 1000;
		public int log_catch_time = 7;
		public int max_log_file_size = 6;
		public int AccReportInterval = 600;				//unit: s
		public int AccReportSamples = 10;
		public int AccReportCount = 50;
		public int hand_shake_time_out = 30000;// 30s
		public int heartbeat_timeout = 60000;
		public int DNSTimeout = 20000;
		
		public String accPort = "80,443,8080,14000";
		public int EnableLog = 1;
		
		//server log level -> file log level
		private ConcurrentHashMap <Integer, Integer> LogLevelMap = new ConcurrentHashMap<Integer, Integer>();
		public Settings()
		{
			LogLevelMap.put(0, 16);
			LogLevelMap.put(1, 24);
			LogLevelMap.put(2, 28);
			LogLevelMap.put(3, 30);
			LogLevelMap.put(4, 31);	
		}
		
		/**
		 * Reads the "WNSSettting" and "TraceLog" blobs. Each present string value is parsed, and
		 * second-based values are multiplied by 1000, e.g. HeartbeatTime "180" -> 180000 ms;
		 * MaxPacketSize is in megabytes, e.g. "5" -> 5242880. Fields assigned before a parse error
		 * keep their new values, and the remaining fields are skipped because the exception is
		 * caught for the whole method.
		 */
		public void onConfigUpdate( Map <String, byte[]> config )
		{
			try{
				String mainKey = new String("WNSSettting");
				if( config != null && config.containsKey(mainKey) ){
					byte[] configData = config.get( mainKey );
					if( configData != null ){
							UniAttribute body = new UniAttribute();
							body.decode(configData);
							
							String value = (String) body.get("RequestTimeout");
							if( value != null ){
								request_timeout = Integer.parseInt( value ) * 1000;
							}
							
							value = (String) body.get("MaxPacketSize");
							if( value != null ){
								max_packet_size = Integer.parseInt(value) * 1024 * 1024;
							}
							
							value = (String) body.get("HeartbeatTime");
							if( value != null ){
								heartbeat_interval = Integer.parseInt(value) * 1000;
							}
							
							value = (String) body.get("HeartbeatTimeIdle");
							if( value != null ){
								heartbeat_interval_idle = Integer.parseInt(value) * 1000;
							}
							
							value = (String) body.get("ConnectTimeout");
							if( value != null ){
								connect_timeout = Integer.parseInt(value)*1000;
							}
							
							value = (String) body.get("RecvTimeout");
							if( value != null ){
								recv_timeout = Integer.parseInt(value)*1000;
							}
							
							value = (String) body.get("ConnectionCount");
							if( value != null ){
								max_connection_count = Integer.parseInt(value);
							}
							
							value = (String) body.get("SendTimeout");
							if( value != null ){
								send_timeout = Integer.parseInt(value)*1000;
							}
							
							value = (String) body.get("LogCacheTime");
							if( value != null ){
								log_catch_time = Integer.parseInt(value);
							}
							
							value = (String) body.get("MaxLogFileSize");
							if( value != null ){
								max_log_file_size = Integer.parseInt(value);
							}
							
							value = (String) body.get("AccReportInterval");
							if( value != null ){
								AccReportInterval = Integer.parseInt(value);
							}
							
							value = (String) body.get("AccReportSamples");
							if( value != null ){
								AccReportSamples = Integer.parseInt(value);
							}
							
							value = (String) body.get("AccReportCount");
							if( value != null ){
								AccReportCount = Integer.parseInt(value);
							}
							
							value = (String) body.get("HandshakeTimeout");
							if( value != null ){
								hand_shake_time_out = Integer.parseInt(value)*1000;
							}

							value = (String) body.get("HeartbeatTimeout");
							if( value != null ){
								heartbeat_timeout = Integer.parseInt(value)*1000;
							}
							
							value = (String) body.get("DNSTimeout");
							if( value != null ){
								DNSTimeout = Integer.parseInt(value)*1000;
							}
							
							// AccPort is copied as the raw string, e.g. "80,443,8080,14000", with
							// no validation.
							value = (String)body.get("AccPort");
							if( value != null ){
								accPort = value;
							}
					}
				}
				
				mainKey = new String("TraceLog");
				if( config != null && config.containsKey(mainKey) ){
					byte[] configData = config.get( mainKey );
					if( configData != null ){
						UniAttribute body = new UniAttribute();
						body.decode(configData);
						String value = (String) body.get("EnableLog");
						if( value != null ){
							EnableLog = Integer.parseInt(value);
							// Only when EnableLog is 1 is LogLevel read and mapped through
							// LogLevelMap to a file log level; any other value turns file logging
							// off.
							if( 1 == EnableLog ){
							     String strLogleLevel = (String) body.get("LogLevel");
							     int iLogLevel = Integer.parseInt(strLogleLevel);				     
							     int fileLogLevel = LogLevelMap.get(iLogLevel);					
							     WNSLog.enableFileLog(true);
							     WNSLog.setFileLogLevel(fileLogLevel);

							}
							else{
								WNSLog.enableFileLog(false);
							}
						}
					}
				}
			}catch(NumberFormatException e){
				WNSLog.e(TAG, "NumberFormatException fail!");
			}catch( Exception e ) {
				WNSLog.e(TAG, "Exception fail!");
			}
			
		}
	}



	public interface OnUpdateConfigListener
	{
		public void onConfigUpdate( Settings setting );
	}
	/**
	 * Guarded by synchronising on the list itself, not on GlobalManager, so notifyUpdateConfig can
	 * call these listeners outside its own lock.
	 */
	private List<OnUpdateConfigListener> mConfigListeners = new ArrayList<OnUpdateConfigListener>();
	public void notifyUpdateConfigListeners() {
		 try{
		        
		     synchronized( mConfigListeners )
		     {
		          for( OnUpdateConfigListener i : mConfigListeners )
		          {
		        	  if(i!=null){
		        		  i.onConfigUpdate(getSettings());
		        	  }
		          }
		     }
		 }catch(ConcurrentModificationException e) {
				
		 }
		
	}
	
	/**
	 * Ignores a listener that is already registered, so each one is notified at most once per
	 * update.
	 */
	public void addUpdateConfigListener( OnUpdateConfigListener listener ) {
		 try{		        
		     synchronized( mConfigListeners )
		     {
		    	 if( !mConfigListeners.contains(listener) )
		    		 mConfigListeners.add( listener );
		     }
		 }catch(ConcurrentModificationException e) {
				
		 }
	}

	public void removeUpdateConfigListener( OnUpdateConfigListener listener ) {
		 try{		        
		     synchronized( mConfigListeners )
		     {
		    	 mConfigListeners.remove( listener );
		     }
		 }catch(ConcurrentModificationException e) {
				
		 }
	}
	public void setBuildNumber(String num) {
		buildNumber=num;
	}
	
	public String getBuildNumber() {
		return buildNumber;
	}
	
	/**
	 * volatile so readers see the latest value without taking the lock that setShamHeartBeat uses.
	 */
	private volatile boolean isShamHeartBeat = false;
	
	public boolean isShamHeartBeat(){
		return isShamHeartBeat;
	}
	
	/**
	 * Guest mode and the sham-heartbeat flag are the same state; there is no separate guest field.
	 */
	public boolean isGuestMode(){
		return isShamHeartBeat();
	}
	
	//leaving guest mode while logged in triggers real heartbeats to resume push
	public void setGuestMode(boolean guest){
		// The previous value is captured before the flag changes, so only a guest-to-normal
		// transition (true then false) fires the push timers.
		boolean oldGuest = isGuestMode();
		
		setShamHeartBeat(guest);
		
		boolean notifyPushServer = oldGuest && !guest;
		if( notifyPushServer ){
			WNSLog.i(TAG, "SEND TRUE Heartbeat to GET PUSH!");
			if (ServiceManager.Instance().getLoginState() == ServiceManager.LoginState.ELoggedin) {
				SessionManager.Instance().onMasterPushTimerExpired();
				SessionManager.Instance().onSlavePushTimerExpired();
			}
		}
	}
	
	public void setShamHeartBeat(boolean sham) {
		synchronized(this) {
			isShamHeartBeat = sham;
		}
	}
	
	public WnsType.UserInfo getUserInfo() {
		return mUserInfo;
	}
	
}
