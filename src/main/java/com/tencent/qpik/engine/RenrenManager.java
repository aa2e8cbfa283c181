/*
 * Signs the user into Renren and uploads photos with captions there, reporting each step to
 * registered RenrenListener observers. init builds the Renren client and opens the default shared
 * preferences. authorize, logout, getPtfmScreenName and shareRenren all rely on init having run. A
 * completed sign-in starts a user-info request; the returned name is saved before success is
 * announced. Callbacks set the shared mEvent and then call fireObserverEvent, which maps the code
 * to one listener method.
 */
package com.tencent.qpik.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.photos.PhotoUploadRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadResponseBean;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.tencent.qpik.R;

import java.io.File;
import java.util.ArrayList;

public class RenrenManager {
    private static final String TAG = "QQImage";
    
    private Renren mRenren;
    private Context mContext;

    /**
     * Opened in init from the default preferences. mEditor is created once there and reused for
     * every write.
     */
    private SharedPreferences mSettings;
    private Editor mEditor;
    private static final String RENREN_AUTHORIZED = "renren_authorized";
    private static final String RENREN_NAME = "renren_name";
    
    /**
     * Last event code, set right before each fireObserverEvent call and read during dispatch.
     */
    private int mEvent;
    private static final int AUTH_RENREN_SUCCEED = 0x5001;
    private static final int AUTH_RENREN_FAIL = 0x5002;
    private static final int SHARE_RENREN_SUCCEED = 0x5003;
    private static final int SHARE_RENREN_FAIL = 0x5004;
    private static final int SHARE_RENREN_DOING = 0x5005;
    
    //-----------------------------------------
    //release版使用
    private static final String APP_ID = "YOUR_RENREN_APP_ID";
    private static final String API_KEY = "YOUR_RENREN_API_KEY";
    private static final String SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
    
    //Debug版
    private static final String DEBUG_APP_ID = "YOUR_RENREN_DEBUG_APP_ID";
    private static final String DEBUG_API_KEY = "YOUR_RENREN_DEBUG_API_KEY";
    private static final String DEBUG_SECRET_KEY = "YOUR_RENREN_DEBUG_SECRET_KEY";
	//Release版
	private static final String RELEASE_APP_ID = "YOUR_RENREN_APP_ID";
	private static final String RELEASE_API_KEY = "YOUR_RENREN_API_KEY";
	private static final String RELEASE_SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
    
    private static RenrenManager instance;    
    /**
     * Static list created by the private constructor. Adding and removing are synchronized, and
     * dispatch works on a copy.
     */
    private static ArrayList<RenrenListener> mObservers;
    
    private RenrenManager() {    	
    	if (mObservers == null) {
    		mObservers = new ArrayList<RenrenListener>();
    	}
    }

    /**
     * Skips null and observers already present, so a listener hears each event once.
     */
    public synchronized void addObserver(RenrenListener observer) {
    	if (observer == null) {
            return;
        }
    	if (mObservers == null) {
    		return;
    	}
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public synchronized void removeObserver(RenrenListener observer) {
        if (mObservers == null || mObservers.size() == 0) {
            return;
        }

        if (mObservers.contains(observer)) {
            mObservers.remove(observer);
        }
    }
    
    private void fireObserverEvent() {
        if (mObservers != null) {
            // Dispatches whatever mEvent holds, so set mEvent right before calling. Observers
            // are notified from a copy, so they may be added or removed meanwhile.
            ArrayList<RenrenListener> snapshot;
            synchronized (this) {
                snapshot = new ArrayList<RenrenListener>(mObservers);
            }
            for (RenrenListener observer : snapshot) {
                // Codes other than the five constants notify nobody.
                switch (mEvent) {
                	case AUTH_RENREN_SUCCEED:
                		observer.onRenrenAuthorizeSucceed();
                		break;
                	case AUTH_RENREN_FAIL:
                		observer.onRenrenAuthorizeFail();
                		break;
                	case SHARE_RENREN_SUCCEED:
                		observer.onRenrenShareSucceed();
                		break;
                	case SHARE_RENREN_FAIL:
                		observer.onRenrenShareFail();
                		break;
                	case SHARE_RENREN_DOING:
                		observer.onRenrenShareDoing();
                		break;
                }
            }
        }
    }    

    /**
     * Creates the instance on the first call and returns that same object afterward.
     */
    public static RenrenManager getInstance() {
        if (instance == null) {
            instance = new RenrenManager();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // Builds the client from the API key, secret key and app id constants, then initializes it
        // with the same context.
        mRenren = new Renren(API_KEY, SECRET_KEY, APP_ID, mContext);
        
        mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
        mEditor = mSettings.edit();
        
        mRenren.init(mContext);
    }
    
    public void authorize(Activity activity) {
        // The outcome arrives through mListener, not as a return value.
        mRenren.authorize(activity, mListener);
    }

    public void logout() {
    	mRenren.logout(mContext);
    }
    
    public String getPtfmScreenName() {
    	// Falls back to the not-bound string resource until a sign-in has stored a name.
    	return mSettings.getString(RENREN_NAME, mContext.getResources().getString(R.string.bind_account_notbound));
    }

    /**
     * 分享到renren
     */
    public void shareRenren(final String content, final String localPath) {
        PhotoUploadRequestParam photoParam = new PhotoUploadRequestParam();
        
        try {
            // Encodes the caption to UTF-8 and decodes it straight back, which returns a
            // well-formed string unchanged. A null content throws here, before the doing event, so
            // observers hear nothing.
            byte[] UTF8Bytes = content.getBytes("UTF8");
	
            String UTF8Content = new String(UTF8Bytes, "UTF8");
            photoParam.setCaption(UTF8Content);
            
            photoParam.setFile(new File(localPath));
            
            // "Doing" is announced only after the caption and the file are set.
            mEvent = SHARE_RENREN_DOING;
        	fireObserverEvent();
            
            // publishPhoto returns at once; one of the three callbacks below reports the outcome.
            AsyncRenren asyRenren = new AsyncRenren(mRenren);
            asyRenren.publishPhoto(photoParam, new AbstractRequestListener<PhotoUploadResponseBean>() {
				@Override
				public void onRenrenError(RenrenError renrenError) {
					Log.v(TAG, "onRenrenError");
					mEvent = SHARE_RENREN_FAIL;
					fireObserverEvent();
				}

				@Override
				public void onFault(Throwable fault) {
					Log.v(TAG, "onFault");
					mEvent = SHARE_RENREN_FAIL;
					fireObserverEvent();
				}

				@Override
				public void onComplete(PhotoUploadResponseBean bean) {
					// Any completed upload counts as success; the response bean is not examined.
					mEvent = SHARE_RENREN_SUCCEED;
					fireObserverEvent();
				}
            });
		}
        catch (Exception e) {
			// Exceptions raised during setup are only printed, so no fail event reaches observers.
			e.printStackTrace();
		}
    }
    
    /**
     * Errors are reported to observers as a sign-in failure, and cancellations are only logged.
     * Otherwise observers learn about sign-in through the user-info request in onComplete.
     */
    private final RenrenAuthListener mListener = new RenrenAuthListener() {
        @Override
        public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
        	Log.v(TAG, "onRenrenAuthError");
        	mEvent = AUTH_RENREN_FAIL;
        	fireObserverEvent();
        }

        @Override
        public void onCancelLogin() {
        	Log.v(TAG, "onCancelLogin");
        }

        @Override
        public void onCancelAuth(Bundle values) {
        	Log.v(TAG, "onCancelAuth");
        }

        @Override
        public void onComplete(Bundle values) {
            // With no client, nothing happens and no event is fired.
            if (mRenren != null) {
                Log.v(TAG, "uid = " + mRenren.getCurrentUid());
                //获取用户信息
                AsyncRenren asyncRenren = new AsyncRenren(mRenren);

                //默认取值
                UsersGetInfoRequestParam param = new UsersGetInfoRequestParam(null);

                // On reply, stores the first user's name and the authorized flag in one commit,
                // then announces success. The reply list must hold at least one user, or get(0)
                // throws.
                AbstractRequestListener<UsersGetInfoResponseBean> listener = new AbstractRequestListener<UsersGetInfoResponseBean>() {
                    @Override
                    public void onComplete(UsersGetInfoResponseBean response) {
                    	mEditor.putString(RENREN_NAME, response.getUsersInfo().get(0).getName());
                    	mEditor.putBoolean(RENREN_AUTHORIZED, true);
                        mEditor.commit();
                        
                        mEvent = AUTH_RENREN_SUCCEED;
                        fireObserverEvent();
                    }
                    
                    // Both error paths of the info request report a failed sign-in, even though
                    // authorization itself had completed.
                    @Override
                    public void onRenrenError(RenrenError renrenError) {
                    	Log.v(TAG, "onRenrenError");
                    	mEvent = AUTH_RENREN_FAIL;
                    	fireObserverEvent();
                    }

                    @Override
                    public void onFault(Throwable fault) {
                    	Log.v(TAG, "onFault");
                    	mEvent = AUTH_RENREN_FAIL;
                    	fireObserverEvent();
                    }
                };

                // Asynchronous: nothing is announced until the listener above answers.
                asyncRenren.getUsersInfo(param, listener);
            }
        }
    };
}
