/*
 * Routes server push packets to a single registered listener and remembers the time of the latest
 * push. Packets arrive through handlePush. It drops empty bodies and pushes for a different Uin,
 * then decodes the push and stores its ptime in memory and in the "wns_data" preferences. It
 * acknowledges the push through the session and hands each message newer than the previously
 * stored time to notifyPushReceiver. Only one listener is held at a time: adding one replaces the
 * old one, and removing clears it only when the same object is passed. getPushTime supplies the
 * last push time to heartbeats, reading it from preferences while the in-memory value is zero.
 */
package com.tencent.wns.PushLogic;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.OnPushReceiveListener;
import com.tencent.wns.RequestManager.IPush;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.Session.SessionManager;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.PUSHAPI.Push;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PushLogic implements IPush {
    private static final String TAG = PushLogic.class.getName();
    /**
     * Lazily created singleton; Instance is synchronized so concurrent first calls still create
     * only one object.
     */
    private static PushLogic pushLogic = null;
    public final static int PUSH_APP_ON = 1;
    public final static int PUSH_APP_OFF = 0;

    private ConcurrentLinkedQueue<OnPushReceiveListener> pushReceiverList = new ConcurrentLinkedQueue<OnPushReceiveListener>();

    /**
     * The one active listener; writes to it happen under the object lock.
     */
    private OnPushReceiveListener theListener = null;
    /**
     * Read by HeartBeatReqeust when it registers push again after error 3013; defaults to
     * PUSH_APP_ON.
     */
    private int pushFlag = PUSH_APP_ON;
    /**
     * Zero means no push time is known in memory, which makes getPushTime read the stored value
     * instead.
     */
    private long pushTime = 0;

    private PushLogic() {
    }

    public static synchronized PushLogic Instance() {
        if (pushLogic == null) {
            pushLogic = new PushLogic();
        }
        return pushLogic;
    }

    public int getPushFlag(){
        return pushFlag;
    }

    public void addPushReceiver(OnPushReceiveListener pushReceiver){
        addPushReceiver(pushReceiver, PUSH_APP_ON);
    }

    public void addPushReceiver(OnPushReceiveListener pushReceiver, int flag) {
        addPushReceiver(pushReceiver, flag, null);
    }

    /**
     * Replaces any earlier listener instead of adding to a list, so the handler is told 1 for a
     * non-null receiver and 0 for null.
     */
    public void addPushReceiver(OnPushReceiveListener pushReceiver, int pushFlag, OnPushListenerCountChanged eventHandler){
        synchronized(this){
            theListener = pushReceiver;
        }
        boolean nowHas = theListener != null;
        setPushFlag(pushFlag, null);
        if(null != eventHandler){
            eventHandler.onPushListenerCountChanged(nowHas? 1 : 0);
        }
    }

    public void setPushFlag(int pushFlag, OnPushListenerCountChanged eventHandler){
        this.pushFlag = pushFlag;
        if(null != eventHandler){
            eventHandler.onPushListenerCountChanged(1);
        }
    }

    public void removePushReceiver(OnPushReceiveListener pushReceiver) {
        removePushReceiver(pushReceiver, null);
    }

    public void removePushReceiver(OnPushReceiveListener pushReceiver, OnPushListenerCountChanged eventHandler){
        synchronized(this){
            // Compares by reference, so passing a different listener object leaves the current one
            // in place and the handler still sees 1.
            if (theListener == pushReceiver) {
                theListener = null;
            }
        }
        boolean nowHas = theListener != null;
        if(null != eventHandler){
            eventHandler.onPushListenerCountChanged(nowHas? 1 : 0);
        }
    }

    void notifyPushReceiver(byte[] message) {
        WNSLog.i(TAG, "notifyPushReceiver");
        if (theListener != null) {
            theListener.onPushReceived(message);
        }
    }

    public void notifyPushRegisterResult(boolean isSuccess) {
        WNSLog.i(TAG, "NOTIFY PushRegister, with RESULT = " + isSuccess);
        if (theListener != null) {
            theListener.onPushRegisterResult(isSuccess);
        }
    }

    public synchronized void handlePush(QmfDownstream push) {
        try{
            if (push.BusiBuff.length == 0) {
                WNSLog.i(TAG, "Push's content is null");
            }else if(push.Uin != GlobalManager.Instance().getCachedUin()){
                WNSLog.i(TAG, "Uin not match =====> stream.Uin = " + push.Uin + "GlobalManager.Instance().getCachedUin() = " + GlobalManager.Instance().getCachedUin() );
            }else {
                WNSLog.i(TAG, "handlePush BusiBuff.length = " + push.BusiBuff.length);
                Push PushStruct = WupTool.decodeWup(Push.class, push.BusiBuff);
                if (PushStruct == null) {
                    WNSLog.e(TAG, "Push null");
                } else {
                    ServiceManager.Instance().onPushReceiver();

                    this.pushTime = PushStruct.ptime;
                    Context cntx = GlobalManager.Instance().getContext();
                    SharedPreferences pref = cntx.getSharedPreferences("wns_data", Context.MODE_PRIVATE);
                    // The old time must be read before the new one is committed, because it is the
                    // threshold that filters this batch's messages.
                    long oldPushTime = pref.getLong("pushTime", 0);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putLong("pushTime", pushTime);
                    editor.commit();

                    // The push is acknowledged to the server through the current session before
                    // any message is delivered.
                    SessionManager.Instance().getSession().rspPush(PushStruct);
                    ArrayList<STMsg> msgList = PushStruct.vecMsg;
                    for (STMsg msg : msgList) {
                        // Only strictly newer messages pass: with oldPushTime 100, a message with
                        // AddTime 100 is skipped and one with AddTime 101 is delivered.
                        if (oldPushTime < msg.AddTime) {
                            WNSLog.i(TAG, "AddTime = " + msg.AddTime);
                            notifyPushReceiver(msg.Data);
                        } else {
                            WNSLog.i(TAG, "filte old push message, oldPushTime = " + oldPushTime + ", AddTime = " + msg.AddTime);
                        }
                    }
                }
            }
        }catch(Exception e){
            // Any exception from decoding, preferences or listener callbacks is logged here and
            // swallowed, so the caller never sees it.
            WNSLog.e(TAG, "handlePush fail", e);
        }
    }

    public long getPushTime() {
        WNSLog.i(TAG, "getPushTime pushTime = " + pushTime);
        // A stored value of zero also leads here, so preferences are read on every call until a
        // push sets a non-zero time.
        if(0 == pushTime){
            pushTime = GlobalManager.Instance().getContext().getSharedPreferences("wns_data",Context.MODE_PRIVATE).getLong("pushTime", 0);
        }
        return pushTime;
    }

    public interface OnPushListenerCountChanged
    {
        public abstract void onPushListenerCountChanged(int nCnt);
    }
}
