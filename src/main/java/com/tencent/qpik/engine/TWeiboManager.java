/*
 * Posts a text and one picture file as a multipart HTTP POST on a background thread, and reports
 * progress to registered TWeiboListener observers. shareTWeibo builds a cookie from the
 * WnsEngine's last login user and signature info, sends the request, and maps the outcome to one
 * of three event codes. fireEvent stores the code in the shared mEvent field and calls
 * fireObserverEvent while holding the manager's lock. fireObserverEvent passes the code to a
 * snapshot of the static observer list. Observers are added and removed under the list's own lock,
 * so registration can change while a share is running.
 */
package com.tencent.qpik.engine;

import android.util.Log;

import com.tencent.wns.WnsEngine;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * A single instance is obtained through getIntance, because the constructor is private.
 */
public class TWeiboManager {
    
    private static final String TAG = "QQImage";
    
    /**
     * These are the event codes kept in mEvent. fireObserverEvent maps each one to one listener
     * callback, and any other value calls none.
     */
    private static final int SHARE_TWEIBO_SUCCEED = 0x3001;
    private static final int SHARE_TWEIBO_FAIL = 0x3002;
    private static final int SHARE_TWEIBO_DOING = 0x3003;
    
    /**
     * These are sent as the appid and app_password form parts of every share request.
     */
    private static final String APP_ID = "YOUR_TWEIBO_APP_ID";
    private static final String APP_PWD = "YOUR_TWEIBO_APP_PASSWORD";
    
    private static TWeiboManager instance = null;
    
    /**
     * The list is static, so it outlives any one instance. It is created on first construction and
     * never reset in this class.
     */
    private static ArrayList<TWeiboListener> mObservers = null;
    
    /**
     * This holds the last event code set by fireEvent and read by fireObserverEvent, so both run
     * under the instance lock to keep the pair together.
     */
    private int mEvent;

    /**
     * Singleton
     */
    private TWeiboManager(){
        if (mObservers == null) {
            mObservers = new ArrayList<TWeiboListener>();
        }
    }
    
    /**
     * Instance
     */
    public static TWeiboManager getIntance(){
        
        if (instance == null) {
            instance = new TWeiboManager();
        }
        
        return instance;
    }
        
    /**
     * add Observer
     */
    public void addObserver(TWeiboListener listener){
        // This locks the list itself, the same monitor fireObserverEvent uses to copy it. A null
        // or already registered listener is ignored, so each listener is notified at most once per
        // event.
        synchronized (mObservers) {
            if (listener != null && mObservers != null && !mObservers.contains(listener)) {
                mObservers.add(listener);
            }
        }     
    }
    
    /**
     * remove Observer
     */
    public void removeObserver(TWeiboListener listener){
        synchronized (mObservers) {
            // Removing an unregistered listener, or removing from an empty list, does nothing.
            if (mObservers != null && mObservers.size() != 0 && mObservers.contains(listener)) {
                mObservers.remove(listener);
            }
        }
    }
    
    /**
     * notify observers of the current share event
     */
    private void fireObserverEvent(){
        if (mObservers != null) {
            // Listeners are notified from a copy, so observers may be added or removed meanwhile.
            ArrayList<TWeiboListener> snapshot;
            synchronized (mObservers) {
                snapshot = new ArrayList<TWeiboListener>(mObservers);
            }
            for (TWeiboListener listener: snapshot){
                switch (mEvent) {
                case SHARE_TWEIBO_SUCCEED:
                    listener.onTWeiboShareSucceed();
                    break;
                case SHARE_TWEIBO_FAIL:
                    listener.onTWeiboShareFail();
                    break;
                case SHARE_TWEIBO_DOING:
                    listener.onTWeiboShareDoing();
                    break;
                default:
                    break;
                }
            }
        }
    }
    
    /**
     * Holding the instance lock makes concurrent share threads dispatch one at a time. A second
     * share cannot overwrite mEvent before the first event's listeners have run.
     */
    private void fireEvent(int event) {
        synchronized (this) {
            mEvent = event;
            fireObserverEvent();
        }
    }
    
    /**
     * Reads the nickname from the WnsEngine's last login user info, so it depends on a prior login
     * for that info to exist.
     */
    public String getPtfmScreenName() {
        return WnsEngine.getInstance().getLastLoginUserInfo().getNickName();
    }
    
    /**
     * Each call starts its own thread, so observers are called on that thread, not on the
     * caller's. DOING always fires first, then SUCCEED or FAIL.
     * Any exception on the way (cookie encoding, missing file, timeout) is printed, and FAIL
     * fires.
     */
    public void shareTWeibo(final String content, final String path) {
        
        new Thread(
                new Runnable() {
                    public void run() {
                        // fireObserverEvent reads the shared mEvent field, so fireEvent sets it
                        // and notifies under one lock.
                        fireEvent(SHARE_TWEIBO_DOING);
                        DefaultHttpClient httpClient  = new DefaultHttpClient();
                        try {
                            // When the system property qpik.tweibo.url is set, it replaces the
                            // default endpoint.
                            String url = System.getProperty("qpik.tweibo.url", "https://xfapi.qq.com/weibo/do_add_pic.php");
                            HttpParams params = httpClient.getParams();
                            // The connect timeout is 30 s and the read timeout is 50 s, given in
                            // milliseconds. Exceeding either throws, and the share ends in FAIL.
                            HttpConnectionParams.setConnectionTimeout(params, 30000);
                            HttpConnectionParams.setSoTimeout(params, 50000);
                            HttpConnectionParams.setSocketBufferSize(params, 2048);
                            HttpPost httpRequest = new HttpPost(url);
                            
                            // The cookie takes the form uin=o<padded number>; skey=<key bytes read
                            // as UTF-8>. For example, uin 12345 gives uin=o0000012345.
                            String strCookie = "";
                            strCookie += "uin=";
                            strCookie += getParseQQ(WnsEngine.getInstance().getLastLoginUserInfo().getUin());
                            strCookie += "; skey=";
                            strCookie += new String(WnsEngine.getInstance().getUserSigInfo().sKey, "UTF8");
                            httpRequest.setHeader("Cookie", strCookie);
                            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                            reqEntity.addPart("appid", new StringBody(APP_ID));
                            reqEntity.addPart("app_password", new StringBody(APP_PWD));
                            reqEntity.addPart("format", new StringBody("json"));
                            // The content part is sent as UTF-8 plain text, while the other text
                            // parts use StringBody's default charset.
                            reqEntity.addPart("content", new StringBody(content, "text/plain", Charset.forName("UTF-8")));
                            reqEntity.addPart("jing", new StringBody("0.0"));
                            reqEntity.addPart("wei", new StringBody("0.0"));
                            // FileBody only holds the File, so a nonexistent path surfaces when
                            // execute writes the body, not here.
                            FileBody bin = new FileBody(new File(path));
                            reqEntity.addPart("pic", bin);
                            httpRequest.setEntity(reqEntity);
                            
                            HttpResponse response = httpClient.execute(httpRequest);
                            // Only status 200 counts as success. The response body is logged but
                            // not parsed, so a 200 reply always fires SUCCEED whatever it
                            // contains.
                            if (response.getStatusLine().getStatusCode()==200) {
                                String result = EntityUtils.toString(response.getEntity());
                                Log.v(TAG, result);
                                fireEvent(SHARE_TWEIBO_SUCCEED);
                            } else {
                                String result = "Error Response:" + response.getStatusLine().toString();
                                Log.v(TAG, result);
                               fireEvent(SHARE_TWEIBO_FAIL);
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                            fireEvent(SHARE_TWEIBO_FAIL);
                        } finally {
                            // This runs on every path, so the client's connections are released
                            // after success, failure or exception.
                            httpClient.getConnectionManager().shutdown();
                        }
                    }
                }
        ).start();
    }
    
    // pads the uin with zeros to ten digits and prefixes it with "o"
    private String getParseQQ(String qq) {
        // For a 5-digit uin the loop adds 5 zeros, so 12345 becomes o0000012345. A uin of ten or
        // more digits gets only the prefix.
        int len = qq.length();
        String strPad = "o";
        for (int i = 0;i < 10 - len; i++) {
            strPad = strPad + "0";
        }
        
        return strPad + qq;
    }
}
