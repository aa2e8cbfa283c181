/*
 * SessionManager is a process-wide singleton that owns the Session pool sized by the
 * max_connection_count setting. The first two sessions become master (id 1) and slave (id 2).
 * Outgoing data goes through sendPDU, which asks getSession to pick the less loaded of the two and
 * may start the slave's handshake; onSendDataTimeOut moves pending requests from a stalled session
 * to the other one. Session callbacks feed connection and network-broken state to ServiceManager
 * and GlobalManager, and timer hooks drive heartbeats and request timeouts. Handshake, login, push
 * registration, speed tests and debug addresses go through the master only.
 */
package com.tencent.wns.Session;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Configuration.IpInfo;
import com.tencent.wns.Configuration.IpInfoManager;
import com.tencent.wns.Configuration.SpeedTest;
import com.tencent.wns.OnDataSendListener;
import com.tencent.wns.RequestManager.OnRequestCompleteListener;
import com.tencent.wns.RequestManager.Request;
import com.tencent.wns.ServiceManager;
import com.tencent.wns.Tools.WNSLog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionManager {
    private static final String TAG = SessionManager.class.getName();

    /**
     * Created lazily by Instance(), which holds the class lock so only one instance is built.
     */
    private static SessionManager sSessionMgr = null;

    /**
     * Starts as an empty array, so loops over the pool do nothing when the setting is 0 or
     * negative.
     */
    private Session[] mSessions = new Session[0];
    /**
     * Master weight at which getSession starts the slave's handshake.
     */
    private static final int TASK_THRESHOLD = 5;

    /**
     * Master is mSessions[0] and slave is mSessions[1]; either stays null when the pool is too
     * small.
     */
    private Session mMasterSession = null;
    private Session mSlaveSession = null;

    /**
     * One listener shared by all sessions; refreshLogReport pushes it to each of them, and
     * removeLogReport sets it to null.
     */
    private OnRequestCompleteListener mListener;

    /**
     * Only the master is started here; the slave is only started later, by getSession under load
     * or by backgrounded calls to its handshake.
     */
    public void initialize() {
        if (mMasterSession != null) {
            mMasterSession.start();
        }
    }

    public final int Master_Session_ID = 1;
    public final int Slave_Session_ID = 2;

    /**
     * Updated only by onSessionInitedResult from the latest error code of each session.
     */
    public boolean mMasterConnected = false;
    public boolean mSlaverConnected = false;

    public static synchronized SessionManager Instance() {
        if (sSessionMgr == null)
            sSessionMgr = new SessionManager();

        return sSessionMgr;
    }

    /**
     * Starts at 1; getSeqNO returns the current value and increments it atomically, so concurrent
     * callers never receive the same number.
     */
    private AtomicInteger seqNO = new AtomicInteger(1);

    /**
     * Example: a setting of 3 builds three sessions, but ids are set on the first two only. The
     * third joins only the pool-wide loops such as close and checkRequestsTimeout.
     */
    private SessionManager() {
        int nSessionConnectionCount = GlobalManager.Instance().getSettings().max_connection_count;
        if (nSessionConnectionCount > 0) {
            mSessions = new Session[nSessionConnectionCount];
            for (int i = 0; i < mSessions.length; i++)
                mSessions[i] = new Session();
        }
        if (mSessions != null && mSessions.length > 0 && mSessions[0] != null) {
            this.mMasterSession = mSessions[0];
            mMasterSession.setSessionId(Master_Session_ID);
        }

        if (nSessionConnectionCount >= 2 && mSessions[1] != null) {
            this.mSlaveSession = mSessions[1];
            mSlaveSession.setSessionId(Slave_Session_ID);
        }
    }

    public void addLogReport(OnRequestCompleteListener listener) {
        this.mListener = listener;
        refreshLogReport();
    }

    /**
     * Ignores its argument and clears whichever listener is set.
     */
    public void removeLogReport(OnRequestCompleteListener listener) {
        this.mListener = null;
        refreshLogReport();
    }

    public void refreshLogReport() {
        for (Session session : mSessions) {
            session.addLogReport(mListener);
        }
    }

    public void pauseInBackGround() {
        for (Session session : mSessions) {
            session.pauseInBackGround();
        }
    }

    public void forceConnect() {
        if (mMasterSession != null) {
            mMasterSession.sendHandShake(true);
        }
    }

    public void reConnect() {
        if (mMasterSession != null) {
            mMasterSession.sendHandShake(false);
        }
    }

    /**
     * Always returns true. In state 2 the master is treated as already open, and success for id 1
     * is reported on a new thread rather than inside this call; otherwise a forced handshake is
     * started.
     */
    public boolean open() {
        if (mMasterSession != null) {
            if (mMasterSession.getState() == 2) {
                new Thread() {
                    public void run() {
                        onSessionInitedResult(1, 0);
                    }
                }.start();
            } else {
                mMasterSession.sendHandShake(true);
            }
        }
        return true;
    }

    public void close() {
        for (Session session : mSessions)
            if (session != null)
                session.close();
    }

    public void closeSession(int sessionID) {
        if (sessionID == Master_Session_ID && mMasterSession != null) {
            mMasterSession.close();
        } else if (sessionID == Slave_Session_ID && mSlaveSession != null) {
            mSlaveSession.close();
        } else {
            WNSLog.w(TAG, "no session exist for sessionID " + sessionID);
        }
    }

    public Session getSession() {
        // Use the slave session when it is connected and less loaded than the master;
        // start the slave once the master's load reaches TASK_THRESHOLD.
        Session resultSession = mMasterSession;
        if (resultSession == null) {
            return null;
        }
        // Example: master weight 6 and slave weight 3 with the slave in state 2 returns the slave.
        // Equal weights keep the master.
        if ((mSlaveSession != null) && (mSlaveSession.getState() == 2)
                        && (mMasterSession.getWeight() > mSlaveSession.getWeight())) {
            resultSession = mSlaveSession;
        }
        // With master weight 5 and the slave in state 0, the slave's handshake starts, but this
        // call still returns the master because the slave is not yet in state 2.
        if (mMasterSession.getWeight() >= TASK_THRESHOLD && mSlaveSession != null
                        && mSlaveSession.getState() == 0) {
            mSlaveSession.sendHandShake(false);
        }
        refreshLogReport();
        return resultSession;
    }

    public boolean updateConfiguration() {
        if (mMasterSession != null) {
            WNSLog.i(TAG, "Begin to update configuration.");
            return mMasterSession.updateSetting();
        } else
            return false;
    }

    public synchronized void onConnectStarted(int nConnectionID) {
        ServiceManager.Instance().notifyConnectionState(2);
    }

    /**
     * The network-broken flag follows the latest error code from any session. State 1 is notified
     * only when neither master nor slave last succeeded, otherwise 3; for example, a failed master
     * with a successful slave still gives 3.
     */
    public synchronized void onSessionInitedResult(int nConnectionID, int nErrorCode) {
        WNSLog.i(TAG, "onSessionInitedResult sessionId=" + nConnectionID + ", errorCode="
                        + nErrorCode);

        if (nErrorCode == 0) {
            GlobalManager.Instance().setNetBroken(false);
        } else {
            GlobalManager.Instance().setNetBroken(true);
        }
        ServiceManager.Instance().onSessionsOpened(nConnectionID, nErrorCode);
        if (nConnectionID == Master_Session_ID) {
            mMasterConnected = (nErrorCode == 0) ? true : false;
        } else if (nConnectionID == Slave_Session_ID) {
            mSlaverConnected = (nErrorCode == 0) ? true : false;
        }
        if ((!mMasterConnected && !mSlaverConnected)) {
            ServiceManager.Instance().notifyConnectionState(1);
        } else {
            ServiceManager.Instance().notifyConnectionState(3);
        }
    }

    public boolean loginB2() {
        if (mMasterSession != null) {
            WNSLog.d(TAG, "sendB2Request in master session");
            mMasterSession.b2Login();
        }
        return true;
    }

    public boolean registerPush(boolean onoff, int pushFlag) {
        if (mMasterSession != null) {
            WNSLog.d(TAG, "REGISTER PUSH in master session");
            mMasterSession.registerPush(onoff, pushFlag);
        }
        return true;
    }

    public void sendCachedRequests() {
        for (Session session : mSessions) {
            if (session != null) {
                session.sendCacheRequest();
            }
        }
    }

    /**
     * Runs only when the master has no pending requests, otherwise it reports NotDone. It decodes
     * the WNSServerList config entry and speed-tests its Speed4Test list. With no config map,
     * nothing is reported.
     */
    public void testIPSpeed() {
        if (mMasterSession != null) {
            if (mMasterSession.getRequestMap().isEmpty()) {
                Map<String, byte[]> map = GlobalManager.Instance().getConfig();
                if (map != null) {
                    byte[] bytes = map.get("WNSServerList");
                    if (bytes != null) {
                        UniAttribute resp = new UniAttribute();
                        resp.decode(bytes);
                        String Speed4TestString = (String) resp.get("Speed4Test");
                        List<IpInfo> Speed4TestList = IpInfoManager.JsonStrToIpList(Speed4TestString);
                        SpeedTest speedtest = new SpeedTest(Speed4TestList);
                        speedtest.start();
                    } else {
                        ServiceManager.Instance().onIPSpeedTest(ServiceManager.TaskState.Done);
                    }
                }
            } else {
                ServiceManager.Instance().onIPSpeedTest(ServiceManager.TaskState.NotDone);
            }
        }
    }

    /**
     * Cached requests are flushed only after a successful login; a non-zero code leaves them
     * unsent here.
     */
    public void onB2LoginResult(int errorCode) {

        if (errorCode == 0) {
            sendCachedRequests();
        }
    }

    public int getSeqNO() {
        return seqNO.getAndIncrement();
    }

    public void onRequestCheckTimerExpired() {
        checkRequestsTimeout();
    }

    /**
     * True only if every non-null session reports empty; it stops at the first non-empty one, and
     * an empty pool gives true.
     */
    public boolean isEmpty() {
        boolean isRequestsEmpty = true;
        for (Session session : mSessions) {
            if (session != null) {
                isRequestsEmpty = session.isEmpty();
                if (!isRequestsEmpty)
                    break;
            }
        }
        return isRequestsEmpty;
    }

    /**
     * In state 2 a heartbeat is sent; in any other state a handshake is attempted instead, and its
     * result is returned.
     */
    public boolean sendBackGroundHeartBeat() {
        if (mMasterSession == null) {
            WNSLog.e(TAG, "sendBackGroundHeartBeat mMasterSession == null");
            return false;
        }
        if (mMasterSession.getState() == 2)
            return mMasterSession.sendHeartBeat();
        else
            return mMasterSession.sendHandShake(false);
    }

    public boolean onMasterPushTimerExpired() {
        if (mMasterSession != null) {
            if (mMasterSession.getState() == 2) {
                return mMasterSession.sendHeartBeat();
            }
        }
        return false;
    }

    public void onSlavePushTimerExpired() {
        if (mSlaveSession != null) {
            if (mSlaveSession.getState() == 2) {
                mSlaveSession.sendHeartBeat();
            }
        }
    }

    protected void checkRequestsTimeout() {
        for (Session session : mSessions)
            session.checkRequestsTimeout();
    }

    /**
     * getSession returns null without a master, so sending then fails with false.
     */
    public boolean sendPDU(byte[] busiBuff, String cmd, boolean compress,
                    OnDataSendListener sendDataCallback, int code) {
        Session session = getSession();
        return session != null && session.sendData(busiBuff, cmd, compress, code, sendDataCallback);
    }

    public void setDebugIP(byte[] ip, final int Port) {
        if (mMasterSession != null) {
            mMasterSession.setDebugIP(ip, Port);
        }
    }

    public void switchDebugIP(byte[] ip, final int Port) {
        if (mMasterSession != null) {
            mMasterSession.switchDebugIP(ip, Port);
        }
    }

    /**
     * With no master, 0 is reported.
     */
    public int getState() {
        return mMasterSession != null ? mMasterSession.getState() : 0; // master session state
    }

    public boolean onSendDataTimeOut(int sessionID) {
        Session srcSession = null;
        Session desSession = null;
        WNSLog.w(TAG, "onSendDataTimeOut sessionId = " + sessionID);
        if (sessionID == Master_Session_ID) {
            srcSession = mMasterSession;
            desSession = mSlaveSession;
            WNSLog.w(TAG, "srcSession = masterConnect,desSession = slaveConnect");
        } else if (sessionID == Slave_Session_ID) {
            srcSession = mSlaveSession;
            desSession = mMasterSession;
            WNSLog.w(TAG, "srcSession = slaveConnect,desSession = masterConnect");
        } else {
            WNSLog.e(TAG, "onSendDataTimeOut wrong sessionId = " + sessionID);
            return false;
        }

        // Requests move only when the other session is in state 2. Example: the master times out
        // with three pending requests while the slave is in state 2, so all three move to the
        // slave and the call returns true.
        if (desSession != null && desSession.getState() == 2) {
            ConcurrentHashMap<Integer, Request> srcFromMap = srcSession.getRequestMap();
            WNSLog.w(TAG, "onSendDataTimeOut srcSession move reqeust to desSession,"
                            + "requestMap.size = " + srcFromMap.size());
            // The map's key-set iterator is weakly consistent, so removing during iteration does
            // not throw. A null from remove means the entry was already gone, and that key is
            // skipped.
            Set<Integer> keys = srcFromMap.keySet();
            Iterator<Integer> iter = keys.iterator();
            while (iter.hasNext()) {
                Integer key = iter.next();
                Request request = srcFromMap.remove(key);
                if (request == null)
                    continue;
                WNSLog.w(TAG, "remove request" + request.getCommand());
                desSession.addRequest(request);
            }
            // Each request is removed from the source map as it is copied, so each moved request is
            // held by only one session.
            WNSLog.w(TAG, "onSendDataTimeOut movement is completed!!!");
            return true;
        }
        WNSLog.w(TAG, "desSession is not ready");
        return false;
    }

}
