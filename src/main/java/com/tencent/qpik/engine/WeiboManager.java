/*
 * Authorizes the app through the Weibo SDK's single sign-on and uploads photos with text,
 * reporting each step to WeiboListener observers. init must run first: it stores the Context,
 * creates the Weibo object and the preferences editor, and loads any saved token. authorize starts
 * SSO, and its result reaches mWeiboAuthListener through authorizeCallBack. On success the
 * listener saves the token, fetches the user id and then the screen name, and stores that name in
 * preferences. Each result is written to the shared mEvent field, and fireObserverEvent then
 * dispatches it to a copy of the static observer list.
 */
package com.tencent.qpik.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.tencent.qpik.R;
import com.tencent.qpik.util.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance comes from getInstance. It holds the token, the SSO handler and the
 * preferences shared by the auth and share paths.
 */
public class WeiboManager {
    
    private static final String TAG = "QQImage";
    
    /**
     * CONSUMER_KEY and REDIRECT_URL are the pair passed to Weibo.getInstance in init.
     */
    private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "http://photo-app.example";
    /**
     * These are preference keys. WEIBO_NAME holds the screen name read by getPtfmScreenName, and
     * WEIBO_AUTHORIZED is set true after authorization succeeds.
     */
    private static final String WEIBO_NAME = "screen_name";
    private static final String WEIBO_AUTHORIZED = "weibo_authorized";
    
    private static final String	RELEASE_CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String	DEBUG_CONSUMER_KEY = "YOUR_WEIBO_DEBUG_APP_KEY";
    private static final String	RELEASE_REDIRECT_URL = "http://photo-app.example";
    private static final String DEBUG_REDIRECT_URL = "http://www.sina.com";
    
    /**
     * These event codes are stored in mEvent, and fireObserverEvent maps each one to one
     * WeiboListener callback.
     */
    private static final int AUTH_WEIBO_SUCCEED = 0x2001;
    private static final int AUTH_WEIBO_FAIL = 0x2002;
    private static final int SHARE_WEIBO_SUCCEED = 0x2003;
    private static final int SHARE_WEIBO_FAIL = 0x2004;
    private static final int SHARE_WEIBO_DOING = 0x2005;
    
    /**
     * This field is written immediately before each fireObserverEvent call, which reads it to pick
     * the callback.
     */
    private int mEvent;
    
    // WeiboManager singleton instance
    private static WeiboManager instance = null;
    
    /**
     * The list is static and is created by the first constructor call. destroy clears it and sets
     * it to null, after which addObserver ignores every listener.
     */
    private static ArrayList<WeiboListener> mObservers = null;
    
    private Context mContext = null;
    private Weibo mWeibo = null;
    private SharedPreferences mSettings;
    private SharedPreferences.Editor mEditor;
    private SsoHandler mSsoHandler = null;
    /**
     * getValidToken loads this token from AccessTokenKeeper, and onComplete replaces it.
     * shareWeibo uses whatever token is held, so it depends on init or on a completed
     * authorization.
     */
    private Oauth2AccessToken mWeiboAccessToken = null;
    
    /**
     * Auth Listener(Callback)
     */
    private final WeiboAuthListener mWeiboAuthListener = new WeiboAuthListener() {
        
        // An SDK exception during auth shows a toast and fires AUTH_WEIBO_FAIL.
        public void onWeiboException(WeiboException e) {
            Toast.makeText(mContext, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
            
            mEvent = AUTH_WEIBO_FAIL;
            fireObserverEvent();
        }
        
        public void onError(WeiboDialogError e) {
            Toast.makeText(mContext, "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
            
            mEvent = AUTH_WEIBO_FAIL;
            fireObserverEvent();
        }
        
        // Success takes three steps: build the token, then call getUid, then call users show.
        // AUTH_WEIBO_SUCCEED fires only after the screen name is saved. A token that fails
        // isSessionValid, or a response that cannot be parsed, fires AUTH_WEIBO_FAIL. An
        // onIOException or onError in the two follow-up requests only shows a toast, and no
        // auth event fires in that case.
        public void onComplete(Bundle bundle) {
            // The token is built from the bundle's access_token and expires_in strings.
            String token = bundle.getString("access_token");
            String expires_in = bundle.getString("expires_in");
            
            mWeiboAccessToken = new Oauth2AccessToken(token, expires_in);

            // A token that fails isSessionValid goes straight to AUTH_WEIBO_FAIL in the else
            // branch.
            if (mWeiboAccessToken.isSessionValid()) {
                
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // getExpiresTime is treated as a millisecond timestamp and formatted only for the
                // log line.
                String date = dateFormat.format(new Date(mWeiboAccessToken.getExpiresTime()));
                Log.i(TAG,
                        "认证成功: \r\n" + "expires_in: " + expires_in + "\r\n" + "有效期："
                                + date);
                
                // This only logs when the WeiboAPI class cannot be loaded, and the flow continues
                // either way.
                try {
                    Class.forName("com.weibo.sdk.android.api.WeiboAPI");
                } catch (ClassNotFoundException e) {
                    Log.i(TAG, "com.weibo.sdk.android.api.WeiboAPI not found");
                }

                // 保存AccessToken
                AccessTokenKeeper.keepAccessToken(mContext, mWeiboAccessToken);
                // The token is saved before the follow-up requests, so it persists even if
                // fetching the screen name fails.
                Toast.makeText(mContext, R.string.auth_success, Toast.LENGTH_SHORT).show();

                AccountAPI accoutApi = new AccountAPI(mWeiboAccessToken);
                accoutApi.getUid(new RequestListener() {
                    @Override
                    public void onIOException(IOException e) {
                        Toast.makeText(mContext, "getUid IOException : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(WeiboException e) {
                        Toast.makeText(mContext, "getUid error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String uid = jobj.getString("uid");
                            // The uid string is parsed to a long because the users show call takes
                            // a numeric id.
                            Long luid = Long.parseLong(uid);

                            UsersAPI baseAPI = new UsersAPI(mWeiboAccessToken);
                            baseAPI.show(luid, new RequestListener() {
                                @Override
                                public void onIOException(IOException e) {
                                    Toast.makeText(mContext, "UsersAPI.show IOException : " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onError(WeiboException e) {
                                    Toast.makeText(mContext, "UsersAPI.show Error : " + e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onComplete(String response) {
                                    try {
                                        JSONObject jobj = new JSONObject(response);
                                        String screen_name = jobj.getString("screen_name");
                                        // The screen name and the authorized flag are committed
                                        // together before AUTH_WEIBO_SUCCEED fires, so listeners
                                        // that read preferences in that callback see the new name.
                                        mEditor.putString(WEIBO_NAME, screen_name);
                                        mEditor.putBoolean(WEIBO_AUTHORIZED, true);
                                        mEditor.commit();
                                        
                                        mEvent = AUTH_WEIBO_SUCCEED;
                                        fireObserverEvent();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        mEvent = AUTH_WEIBO_FAIL;
                                        fireObserverEvent();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mEvent = AUTH_WEIBO_FAIL;
                            fireObserverEvent();
                        }
                    }
                });
            } else {
                mEvent = AUTH_WEIBO_FAIL;
                fireObserverEvent();
            }
        }
        
        // Cancelling only shows a toast, and no event reaches observers.
        public void onCancel() {
            Toast.makeText(mContext, "Auth cancel", Toast.LENGTH_LONG).show();
        }
    };
    
    /**
     * The static list is created only if it is absent, so existing registrations are kept.
     */
    private WeiboManager() {
        if (mObservers == null) {
            mObservers = new ArrayList<WeiboListener>();
        }
    }
    
    /**
     * Clears the static list and sets it to null under the instance lock. Afterwards
     * fireObserverEvent notifies nobody and addObserver ignores every listener.
     */
    private synchronized void destroy(){
        if (mObservers != null) {
            mObservers.clear();
            mObservers = null;
        }
    }
    
    /**
     * add Observer
     */
    public synchronized void addObserver(WeiboListener listener){
        // This synchronizes on the instance, the same monitor fireObserverEvent copies under. Null
        // and duplicate listeners are ignored.
        if (listener != null && mObservers != null && !mObservers.contains(listener)) {
            mObservers.add(listener);
        }     
    }
    
    /**
     * remove Observer
     */
    public synchronized void removeObserver(WeiboListener listener){
        if (mObservers != null && mObservers.size() != 0 && mObservers.contains(listener)) {
            mObservers.remove(listener);
        }
    }
    
    /**
     * notify observers of the current auth or share event
     */
    private void fireObserverEvent(){
        if (mObservers != null) {
            // An mEvent value outside the five codes notifies no one. Listeners are notified from
            // a copy, so they may be added or removed meanwhile.
            ArrayList<WeiboListener> snapshot;
            synchronized (this) {
                // mObservers is checked again inside the lock because destroy may set it to null
                // between the outer check and here. In that case the copy is empty.
                snapshot = mObservers != null ? new ArrayList<WeiboListener>(mObservers)
                        : new ArrayList<WeiboListener>();
            }
            for (WeiboListener listener: snapshot){
                switch (mEvent) {
                case AUTH_WEIBO_SUCCEED:
                    listener.onWeiboAuthorizeSucceed();
                    break;
                case AUTH_WEIBO_FAIL:
                    listener.onWeiboAuthorizeFail();
                    break;
                case SHARE_WEIBO_SUCCEED:
                    listener.onWeiboShareSucceed();
                    break;
                case SHARE_WEIBO_FAIL:
                    listener.onWeiboShareFail();
                    break;
                case SHARE_WEIBO_DOING:
                    listener.onWeiboShareDoing();
                    break;
                default:
                    break;
                }
            }
        }
    }
    
    /**
     * instance
     */
    public static WeiboManager getInstance() {
        
        if (instance == null) {
            instance = new WeiboManager();
        }
        return instance;
    }
    
    /**
     * init
     */
    public void init(Context context) {
        mContext = context;
        // authorize later builds its SsoHandler from this Weibo object, so init must run before
        // authorize.
        mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
        
        mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
        mEditor = mSettings.edit();
        
        // Loads any saved token so shareWeibo can work without a new authorization.
        getValidToken();
    }
    
    /**
     * stop
     */
    public void stop(){
    }
    
    /**
     * authorize
     */
    public void authorize(Activity activity) {
        // Each call creates a new SsoHandler that replaces the previous one. authorizeCallBack
        // forwards to whichever handler was created last.
        mSsoHandler = new SsoHandler(activity, mWeibo);
        mSsoHandler.authorize(mWeiboAuthListener);
    }
    
    /**
     * authorize call back
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // Results are ignored until authorize has created a handler.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    /**
     * getValidToken
     */
    public void getValidToken() {
        // This reads through mContext, so it depends on init having set it first.
        mWeiboAccessToken = AccessTokenKeeper.readAccessToken(mContext);
    }
    
    /**
     * logout
     */
    public void logout(){
    }
       
    /**
     * get Account name
     */
    public String getPtfmScreenName(){
        // Returns the saved screen name, or the bind_account_notbound string resource when none is
        // saved. It depends on init for mSettings and mContext.
        return mSettings.getString(WEIBO_NAME, mContext.getResources().getString(R.string.bind_account_notbound));
    }
    
    /**
     * share photo to weibo
     */
    public void shareWeibo(String text, String path) {
        // An empty text is replaced by a single space before upload, while null is passed on
        // unchanged.
        if("".equals(text)) {
            text = " ";
        }
        
        Log.v(TAG, "path = " + path);
        
        // DOING fires on the caller's thread before the upload starts, and SUCCEED or FAIL follows
        // from the request listener.
        mEvent = SHARE_WEIBO_DOING;
        fireObserverEvent();
        
        StatusesAPI as = new StatusesAPI(mWeiboAccessToken);
        as.upload(text, path, null, null, new RequestListener(){
            // Any completed response counts as success, and its body is only logged.
            public void onComplete(String response) {
                Log.v(TAG, "upload Complete : " + response);
                mEvent = SHARE_WEIBO_SUCCEED;
                fireObserverEvent();
            }

            public void onError(WeiboException e) {
                Log.v(TAG, "upload error : " + e.getMessage());
                mEvent = SHARE_WEIBO_FAIL;
                fireObserverEvent();
            }

            // An IOException fires FAIL without logging, unlike onError.
            public void onIOException(IOException e) {
                mEvent = SHARE_WEIBO_FAIL;
                fireObserverEvent();
            }
        });
    }
}
