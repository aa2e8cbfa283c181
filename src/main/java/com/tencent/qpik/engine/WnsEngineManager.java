/*
 * Starts the WnsEngine with a listener, restores the saved login automatically when the engine
 * reports init, and tells WnsLoginListener observers whether a login worked. init must run first:
 * it stores the Context and the preferences editor, registers m_WnsListener and starts the engine.
 * onLoginResult records success or failure in currentState and, on success, saves the login's uin
 * and an authorized flag. fireObserverEvent then maps currentState to one callback per listener.
 * stop drops the observers, logs out and stops the engine.
 */
package com.tencent.qpik.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tencent.wns.WnsEngine;
import com.tencent.wns.WnsListener;
import com.tencent.wns.WnsType;

import java.util.ArrayList;
import java.util.Map;

public class WnsEngineManager {
       
    private static WnsEngineManager instance = null;
    private Context mContext;
    
    private WnsEngine m_WnsEngine;
    private static ArrayList<WnsLoginListener> observerList = null;
    
    /**
     * These are the values of currentState, set in onLoginResult and read by fireObserverEvent.
     */
    private static final int LOGIN_SUCCESS = 0x1001;
    private static final int LOGIN_FAILED = 0x1002;
    private int currentState;
    
    private SharedPreferences mSettings;
    private SharedPreferences.Editor mEditor;
    
    private final String TAG = "QQImage";
    
    private WnsListener m_WnsListener = new WnsListener(){

        @Override
        public void onClose2DCode(String arg0, byte[] arg1, byte[] arg2,
                int arg3) {
        }

        @Override
        public void onConfigUpdate(Map<String, byte[]> arg0) {
        }

        @Override
        public void onConnectionState(int arg0) {
        }

        @Override
        public void onError(int arg0) {
            Log.v(TAG, "onError");
        }

        @Override
        public void onInit(int arg0) {
            Log.v(TAG, "onInit");
            // The engine's init callback triggers reLogin, so a saved login is restored once the
            // engine reports that it is ready.
            reLogin();
        }

        @Override
        public void onLoginResult(int resultCode) {
            Log.v(TAG, "onLoginResult");
            // A resultCode of 0 means success. Every other value is a failure and is passed on to
            // onLoginFailed.
            if(0 == resultCode) {
                currentState = LOGIN_SUCCESS;
                
                Log.v(TAG, "step in onLoginSucceed");
                
                // uin stays null when the engine has no last login user. putString with null then
                // removes tencent_uin, so reLogin later skips auto-login.
                String uin = null;
                WnsType.UserInfo userAccount = WnsEngine.getInstance().getLastLoginUserInfo();
                if (userAccount != null) {
                    uin = userAccount.getUin();
                }
                mEditor.putString("tencent_uin", uin);
                mEditor.putBoolean("tencent_qq_authorized", true);
                mEditor.commit();
            } else {
                currentState = LOGIN_FAILED;
            }
            
            fireObserverEvent(resultCode);
        }

        @Override
        public void onLogoffResult(int arg0) {
        }

        @Override
        public void onStopWns() {
        }

        @Override
        public void onVerify2DCode(String arg0, byte[] arg1, byte[] arg2,
                int arg3) {
        }

        @Override
        public void onVerifyCode(byte[] arg0) {    
        }
    };
    
    private WnsEngineManager(){
        if (observerList == null) {
            observerList = new ArrayList<WnsLoginListener>();
        }
    }
    
    /**
     * instance
     */
    public static WnsEngineManager getInstance(){
        if (instance == null) {
            instance = new WnsEngineManager();
        }
        
        return instance;
    }
    
    /**
     * The observer list is recreated if destroy removed it, so listeners can register again after
     * stop.
     */
    public void init(Context context) {
        
        mContext = context;
        if (observerList == null) {
            observerList = new ArrayList<WnsLoginListener>();
        }
        mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
        mEditor = mSettings.edit();
        m_WnsEngine = WnsEngine.getInstance();
        if (m_WnsEngine != null) {
            // The listener is set before start, so callbacks arising from start reach
            // m_WnsListener.
            m_WnsEngine.setListener(m_WnsListener);
            m_WnsEngine.start(mContext, 65537, 1, "V1_AND_PM_1.0_3619_YYB_D", "AND_PM_1.0", "3619"); 
        }
    }
    
    public void reLogin() {
        // Auto-login needs the saved authorized flag, a saved uin and an account name from the
        // engine's last login user. If any of these is missing, nothing happens and no observer is
        // notified.
        SharedPreferences m_Settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean qq_authorized = m_Settings.getBoolean("tencent_qq_authorized", false);
        String uin = m_Settings.getString("tencent_uin", null);
        
        if(qq_authorized && uin != null) {
            String qq = null;
            WnsType.UserInfo userAccount = WnsEngine.getInstance().getLastLoginUserInfo();
            if (null != userAccount) {
                qq = userAccount.getAcount();
            }
            
            if(null != qq) {
                // Uses the engine stored by init.
                m_WnsEngine.autoLogin(qq);
            }
        }
    }

    private void destroy(){
        // Only a non-empty list is dropped. After that, addToList ignores every listener until init
        // runs again.
        if (observerList != null && observerList.size() != 0) {
            observerList.clear();
            observerList = null;
        }
    }
    
    /**
     * stop
     */
    public void stop(){
        if (m_WnsEngine != null) {
            try {
                // destroy runs first. Any exception from these three steps is printed, not thrown.
                destroy();
                m_WnsEngine.logout();
                m_WnsEngine.stop(mContext);
            } catch(Exception e){
                e.printStackTrace();
            }
            
        }
    }
    
    /**
     * logout
     */
    public void logout(){
        if (m_WnsEngine != null) {
            m_WnsEngine.logout();
        }
    }
     
    /**
     * add
     */
    public void addToList(WnsLoginListener listener){
        // Null and duplicate listeners are ignored, and so is every listener while the list is
        // null.
        if (listener != null && observerList != null && !observerList.contains(listener)) {
            observerList.add(listener);
        }
    }

    /**
     * remove
     */
    public void removeFromList(WnsLoginListener listener){
        if (observerList != null && observerList.size() != 0 && observerList.contains(listener)) {
            observerList.remove(listener);
        }
    }
    
    /**
     * notify login observers of the current login state
     */
    private void fireObserverEvent(int resultCode){
        if (observerList != null) {
            // The live list is iterated, so listeners are called in registration order on the
            // thread that delivers onLoginResult.
            for (WnsLoginListener listener : observerList) {
                switch (currentState) {
                case LOGIN_SUCCESS:
                    listener.onLoginSucceed();
                    break;
                case LOGIN_FAILED:
                    // resultCode is the engine's nonzero login result, passed on unchanged.
                    listener.onLoginFailed(resultCode);
                    break;
                default:
                    break;
                }
            }
        }
    }

}
