/*
 * WnsEngine is a process-wide singleton that starts and binds the Android WnsService and then
 * forwards SDK calls to it. The shared state is mWnsService. The ServiceConnection sets it when
 * the bind completes, and it is cleared on disconnect or stop(). While it is null, push-listener
 * and debug-IP calls go straight to the PushLogic and SessionManager singletons. Most other calls
 * log an error and return a fixed default, and sendData reports code 520 to its callback. Callers
 * should call setListener() first, then start(), and should log in only after onInit arrives,
 * because the bind completes asynchronously.
 */
package com.tencent.wns;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.PushLogic.PushLogic;
import com.tencent.wns.Session.SessionManager;
import com.tencent.wns.Tools.WNSLog;

import java.util.List;
import java.util.Map;

/**
 * The engine of WNS SDK
 * 
 * <pre>
 * Start WNS SDK:
 *      WnsEngine wnsEngine = WnsEngine.getInstance();
 *      wnsEngine.start(YOUR_CONTEXT, BIZ_APP_ID, RELEASE_VERSION, QUA);
 *        
 * Shutdown WNS SDK:
 *      WnsEngine.getInstance().stop(getApplicationContext());
 * </pre>
 */
public class WnsEngine implements IWnsConsole{
    /**
     * Intent-extra key used by start() to pass the business app id to WnsService; the
     * ReleaseVersion, QUA, VersionStr and Build keys below are passed the same way in the same
     * Intent.
     */
    public static final String TAG_BizAppId = "BizAppId";

    /**
     * The ID used by the business layer when login.
     */
    public static final String TAG_LoginAppId = "LoginAppId";

    /**
     * The version number of the APK.
     */
    public static final String TAG_ReleaseVersion = "ReleaseVersion";

    /**
     * The QUA information of the APK.
     */
    public static final String TAG_Qua = "QUA";

    /**
     * The version string of the APK.
     */
    public static final String TAG_VersionStr = "VersionStr";

    /**
     * The build information.
     */
    public static final String TAG_Build = "Build";

    /**
     * Log tag is the fully qualified class name, so every message from this engine is filed under
     * one tag.
     */
    private final String TAG = WnsEngine.class.getName();

    /**
     * Written by the connection callbacks on the main thread and by stop(), and read by whatever
     * thread calls the forwarding methods. Volatile makes the latest assignment visible to those
     * threads, and null means "not bound".
     */
    private volatile WnsService mWnsService = null;

    /**
     * One connection object is reused for every bind and unbind, so stop() can unbind exactly what
     * start() bound.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            WNSLog.i(TAG, "Connected to WNS service.");
            // The cast assumes the returned binder is a WnsService.WnsBinder, which holds only for
            // a local bind in the same process; any other binder type throws ClassCastException
            // here.
            mWnsService = ((WnsService.WnsBinder) service).getService();
            // The listener is read when the connection arrives, not when start() is called, so a
            // listener set after this point never sees this onInit(0).
            WnsListener wnsListener = GlobalManager.Instance().getWnsListener();
            if (wnsListener != null) {
                wnsListener.onInit(0);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            WNSLog.i(TAG, "Disonnected to WNS service.");
            // Clearing the reference sends later calls to the fallback or default paths until a
            // new bind reconnects.
            mWnsService = null;
        }
    };

    /**
     * Created lazily by getInstance() and never replaced, so all callers share one connection and
     * one service reference.
     */
    private static WnsEngine sWnsEngine = null;

    private WnsEngine() {

    }

    /**
     * Synchronized on the class so two threads that both find the field null cannot each create a
     * separate engine.
     */
    public static synchronized WnsEngine getInstance() {
        if (sWnsEngine == null) {
            sWnsEngine = new WnsEngine();
        }

        return sWnsEngine;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#sendData(byte[], java.lang.String, boolean, OnDataSendListener, int)
     */
    @Override
    public int sendData(byte[] businessData,
                        String serviceCmd,
                        boolean needCompress,
                        OnDataSendListener SendDataCallback,
                        int timeout) {
        // Stays 0 when the service is unbound, so a 0 return alongside onDataSendFailed(520) marks
        // a request that was never sent.
        int seq = 0;

        if (mWnsService != null) {
            seq =
                    mWnsService.sendData(businessData,
                                         serviceCmd,
                                         needCompress,
                                         SendDataCallback,
                                         timeout);
        } else {
            // The callback is optional; with a null callback, an unbound send fails silently apart
            // from the 0 return.
            if (SendDataCallback != null)
                SendDataCallback.onDataSendFailed(520);
        }

        return seq;
    };

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#start(android.content.Context, int, int, java.lang.String)
     */
    @Override
    public void start(Context context, int bizAppId, int releaseVersion, String qua) {
        // Fills the two extra fields with defaults: versionStr becomes the decimal text of
        // releaseVersion (for example 42 becomes "42"), and build becomes the literal "NoBuild".
        this.start(context, bizAppId, releaseVersion, qua, String.valueOf(releaseVersion),
                   "NoBuild");
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#start(android.content.Context, int, int, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void start(Context context,
                      int bizAppId,
                      int releaseVersion,
                      String qua,
                      String versionStr,
                      String build) {
        WNSLog.i(TAG, "start wns engine");
        if (context != null) {
            // The application context is used for both starting and binding, so the service and
            // the binding are not tied to the lifetime of an activity passed in as context.
            Context appContext = context.getApplicationContext();
            Intent i = new Intent(appContext, WnsService.class);
            i.putExtra(TAG_BizAppId, bizAppId);
            i.putExtra(TAG_ReleaseVersion, releaseVersion);
            i.putExtra(TAG_Qua, qua);
            i.putExtra(TAG_VersionStr, versionStr);
            i.putExtra(TAG_Build, build);
            // Starting the service as well as binding it keeps it alive independently of the
            // binding, which is why stop() must both unbind and stop it.
            appContext.startService(i);

            // Binding is asynchronous. mWnsService stays null until onServiceConnected runs, so
            // calls made right after start() still take the unbound paths.
            appContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            // With a null context nothing is started or bound, and no onInit will follow.
            WNSLog.e(TAG, "Invalid context passed to start().");
        }
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#stop(android.content.Context)
     */
    @Override
    public void stop(Context context) {
        WNSLog.i(TAG, "stop WNS engine.");
        if (context != null) {
            // The same application context is used here as in start(), so unbinding refers to the
            // same binding that start() made.
            Context appContext = context.getApplicationContext();

            // This must follow a successful start(): Android throws IllegalArgumentException when
            // unbinding a connection that is not currently bound.
            appContext.unbindService(mConnection);
            // Cleared here directly because Android does not call onServiceDisconnected for a
            // deliberate unbind, only when the service dies unexpectedly.
            mWnsService = null;

            Intent i = new Intent(appContext, WnsService.class);
            // This ends the started state from start(). Together with the unbind above, nothing
            // keeps the service running.
            appContext.stopService(i);

            // The shared session and service singletons are torn down only after the service
            // reference has been dropped, so no forwarded call can reach them through this engine
            // in between.
            SessionManager.Instance().close();
            ServiceManager.Instance().finialize();
            ServiceManager.Instance().releaseWakeLock();
        } else {
            WNSLog.e(TAG, "Invalid context passed to stop().");
        }
    }

    /**
     * Set listener to receive events such as initialization, error, etc.
     * 
     * @param wnsListener
     * @see WnsListener
     */
    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#setListener(com.tencent.wns.WnsListener)
     */
    @Override
    public void setListener(WnsListener wnsListener) {
        // The listener is kept in GlobalManager rather than in this engine. The connection
        // callback and CheckAccountIsNull both read it from there.
        GlobalManager.Instance().setWnsListener(wnsListener);
    }

    /**
     * Listener that can receive data pushed from remote server in real-time.
     * 
     * @see OnPushReceiveListener
     */
    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#addPushListener(OnPushReceiveListener, int)
     */
    @Override
    public void addPushListener(OnPushReceiveListener listener, int flag) {
        // Before the bind completes, receivers are registered directly with PushLogic, so
        // listeners can be added before or after start().
        if (this.mWnsService != null) {
            mWnsService.addPushListener(listener, flag);
        } else {
            PushLogic.Instance().addPushReceiver(listener, flag);
        }
    }

    /**
     * Set the push listener flag.
     * 
     * @param flag
     * @see OnPushReceiveListener
     */
    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#setPushListenerFlag(int)
     */
    @Override
    public void setPushListenerFlag(int flag) {
        if (this.mWnsService != null) {
            mWnsService.setPushListenerFlag(flag);
        } else {
            // The unbound path passes null as the second argument, which the bound service call
            // does not take.
            PushLogic.Instance().setPushFlag(flag, null);
        }
    }

    /**
     * communication module to get the push state value
     */
    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#getPushListenerFlag()
     */
    @Override
    public int getPushListenerFlag() {
        // The flag is read from the bound service when there is one; otherwise it comes from
        // PushLogic, which is also where setPushListenerFlag stores it while unbound.
        return (this.mWnsService != null) ? mWnsService.getPushListenerFlag()
                                         : PushLogic.Instance().getPushFlag();

    }

    /**
     * communication module to get the push registration status
     */
    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#getPushRegisterState()
     */
    @Override
    public int getPushRegisterState() {
        // Unlike the flag, the registration state has no PushLogic fallback; 0 is returned
        // whenever the service is unbound.
        return (this.mWnsService != null) ? mWnsService.getPushRegisterState() : 0;

    }

    /**
     * Remove the OnPushReceiveListener.
     * 
     * @param listener
     * @see OnPushReceiveListener
     */
    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#removePushListener(OnPushReceiveListener)
     */
    @Override
    public void removePushListener(OnPushReceiveListener listener) {
        if (this.mWnsService != null) {
            mWnsService.removePushListener(listener);
        } else {
            PushLogic.Instance().removePushReceiver(listener);
        }
    }

    /**
     * Set the IP Address of the server you'd like to connect to.
     * 
     * Note: Do not call this method unless you are sure you know what you're
     * doing.
     * 
     * @param ipArray
     * @param port
     */
    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#setDebugIP(byte[], int)
     */
    @Override
    public void setDebugIP(byte[] ipArray, int port) {
        // A null address is rejected on both paths with only a log entry; the port is passed
        // through without any range check.
        if (ipArray != null) {
            if (mWnsService != null) {
                mWnsService.setDebugIP(ipArray, port);
            } else {
                // While unbound, the debug address goes straight to the SessionManager singleton.
                SessionManager.Instance().setDebugIP(ipArray, port);
            }
        } else {
            WNSLog.e(TAG, "Debug IP address is null.");
        }
    }

    /**
     * Login to remote server with the given login type
     * 
     * @param account
     * @param loginType
     * @see WnsListener
     */
    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#login(java.lang.String, int)
     */
    @Override
    public boolean login(String account, int loginType) {
        // Stays false when the account is null (after onLoginResult(538) has been sent) and also
        // when the service is unbound (log entry only, no listener callback).
        boolean bRet = false;
        // CheckAccountIsNull returns true for a null account, so this branch runs only for a
        // non-null account; an empty string still passes.
        if (CheckAccountIsNull(account) == false) {
            if (mWnsService != null) {
                bRet = mWnsService.login(account, loginType);
            } else {
                WNSLog.e(TAG, "mWnsService is null.");
            }
        }
        return bRet;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#login(java.lang.String, java.lang.String, int)
     */
    @Override
    public boolean login(String account, String pwd, int loginType) {
        // Same guard and defaults as the single-argument login; pwd itself is not checked here.
        boolean bRet = false;
        if (CheckAccountIsNull(account) == false) {
            if (mWnsService != null) {
                bRet = mWnsService.login(account, pwd, loginType);
            } else {
                WNSLog.e(TAG, "mWnsService is null.");
            }
        }
        return bRet;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#loginMD5(java.lang.String, byte[], int)
     */
    @Override
    public boolean loginMD5(String account, byte[] pwdMD5, int loginType) {
        // The MD5 variant applies the same null-account check; pwdMD5 is forwarded unchecked.
        boolean bRet = false;
        if (CheckAccountIsNull(account) == false) {
            if (mWnsService != null) {
                bRet = mWnsService.loginMD5(account, pwdMD5, loginType);
            } else {
                WNSLog.e(TAG, "mWnsService is null.");
            }
        }
        return bRet;
    }


    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#submitVerifyCode(java.lang.String, byte[])
     * @see com.tencent.wns.WnsListener#onVerifyCode(byte[])
     */
    @Override
    public boolean submitVerifyCode(String account, byte[] inputContent) {
        // Unlike the login calls, this method skips the null-account check and forwards any
        // account.
        boolean bRet = false;
        if (mWnsService != null) {
            bRet = mWnsService.submitVerifyCode(account, inputContent);
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return bRet;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#refreshVerifyCode(java.lang.String)
     * @see com.tencent.wns.WnsListener#onVerifyCode(byte[])
     */
    @Override
    public void refreshVerifyCode(String account) {
        if (mWnsService != null) {
            mWnsService.refreshVerifyCode(account);
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#tryFastLogin(java.lang.String)
     */
    @Override
    public int tryFastLogin(String account) {
        // Returns 0 for a null account or an unbound service. Whatever value the service returns
        // is passed through unchanged.
        int bRet = 0;
        if (CheckAccountIsNull(account) == false) {
            if (mWnsService != null) {
                bRet = mWnsService.tryFastLogin(account);
            } else {
                WNSLog.e(TAG, "mWnsService is null.");
            }
        }

        return bRet;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#fastLogin(java.lang.String)
     */
    @Override
    public boolean fastLogin(String account) {
        boolean bRet = false;
        if (CheckAccountIsNull(account) == false) {
            if (mWnsService != null) {
                bRet = mWnsService.fastLogin(account);
            } else {
                WNSLog.e(TAG, "mWnsService is null.");
            }
        }

        return bRet;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#autoLogin(java.lang.String)
     */
    @Override
    public boolean autoLogin(String account) {
        // Auto-login uses the same null-account guard and false default as the other login
        // variants.
        boolean bRet = false;
        if (CheckAccountIsNull(account) == false) {
            if (mWnsService != null) {
                bRet = mWnsService.autoLogin(account);
            } else {
                WNSLog.e(TAG, "mWnsService is null.");
            }
        }

        return bRet;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#syncLogin(java.lang.String, int, boolean, int)
     */
    @Override
    public boolean syncLogin(String account,
                             int syncAppId,
                             boolean forceSync,
                             int loginType) {
        // syncAppId and forceSync are forwarded unchanged; only the account is checked.
        boolean bRet = false;
        if (CheckAccountIsNull(account) == false) {
            if (mWnsService != null) {
                bRet = mWnsService.syncLogin(account, syncAppId, forceSync, loginType);
            } else {
                WNSLog.e(TAG, "mWnsService is null.");
            }
        }
        return bRet;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#verify2DCode(java.lang.String, boolean, java.lang.String)
     */
    @Override
    public boolean verify2DCode(String account, boolean close, String uri) {
        boolean bRet = false;
        if (mWnsService != null) {
            bRet = mWnsService.verify2DCode(account, close, uri);
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return bRet;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#close2DCode(java.lang.String, java.lang.String)
     */
    @Override
    public boolean close2DCode(String account, String uri) {
        boolean bRet = false;
        if (mWnsService != null) {
            bRet = mWnsService.close2DCode(account, uri);
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return bRet;
    }

    /*
     * Logs out without fast exit.
     */
    public boolean logout() {
        // The convenience overload always asks for a normal, non-fast logout.
        return logout(false);
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#logout(boolean)
     */
    @Override
    public boolean logout(boolean fastExit) {
        boolean bRet = false;
        if (mWnsService != null) {
            bRet = mWnsService.logout(fastExit);
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return bRet;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#getUserList()
     */
    @Override
    public List<WnsType.UserInfo> getUserList() {
        // A null result means the service was unbound; whatever list the service returns is passed
        // through as is.
        List<WnsType.UserInfo> userList = null;
        if (mWnsService != null) {
            userList = this.mWnsService.getUserList();
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return userList;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#getLastLoginUserInfo()
     */
    @Override
    public WnsType.UserInfo getLastLoginUserInfo() {
        WnsType.UserInfo lastUserInfo = null;
        if (mWnsService != null) {
            lastUserInfo = this.mWnsService.getLastLoginUserInfo();
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return lastUserInfo;
    }

    /*
     * @see com.tencent.wns.IWnsConsole#getCurrentLoginUserInfo()
     */
    @Override
    public WnsType.UserInfo getCurrentLoginUserInfo() {
        WnsType.UserInfo curUserInfo = null;
        if (mWnsService != null) {
            curUserInfo = this.mWnsService.getCurrentLoginUserInfo();
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return curUserInfo;
    }

    /*
     * @see com.tencent.wns.IWnsConsole#getBasicUserInfo(java.lang.String,
     * com.tencent.wns.WnsType.UserSimpleInfo)
     */
    @Override
    public boolean getBasicUserInfo(String account, WnsType.UserSimpleInfo info) {
        boolean bRet = false;
        if (mWnsService != null) {
            bRet = mWnsService.getBasicUserInfo(account, info);
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return bRet;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#clearUserLoginData(java.lang.String, boolean)
     */
    @Override
    public boolean clearUserLoginData(String account, boolean all) {
        boolean bRet = false;
        if (mWnsService != null) {
            bRet = mWnsService.clearUserLoginData(account, all);
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return bRet;
    }

    /**
     * The single-argument form always passes all = true.
     */
    public boolean clearUserLoginData(String account) {
        return clearUserLoginData(account, true);
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#getLoginLastErrorMessage()
     */
    @Override
    public String getLoginLastErrorMessage() {
        String sRet = null;
        if (mWnsService != null) {
            sRet = mWnsService.getLoginLastErrorMessage();
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return sRet;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#refreshUserSigInfo(com.tencent.wns.WnsListener.OnRefreshTicketComplete)
     * @see WnsType.UserSigInfo
     */
    @Override
    public boolean refreshUserSigInfo(WnsListener.OnRefreshTicketComplete callback) {
        boolean bRet = false;
        if (mWnsService != null) {
            bRet = mWnsService.refreshUserSigInfo(callback);
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return bRet;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#isUserSigInfoExpired()
     */
    @Override
    public int isUserSigInfoExpired() {
        // 2 is what callers receive while the service is unbound; when bound, the service's value
        // is returned.
        int val = 2;
        if (mWnsService != null) {
            val = mWnsService.isUserSigInfoExpired();
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return val;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#getUserSigInfo()
     */
    @Override
    public WnsType.UserSigInfo getUserSigInfo() {
        WnsType.UserSigInfo info = null;
        if (mWnsService != null) {
            info = mWnsService.getUserSigInfo();
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return info;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#switchIP(byte[], int)
     */
    @Override
    public void switchIP(byte[] ip, int port) {
        // The volatile field is copied into a local once, so the null check and the call use the
        // same reference even if stop() or a disconnect clears the field in between.
        WnsService service = mWnsService;
        if (service != null) {
            service.switchIP(ip, port);
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#RegisterService()
     * @see IWnsRegister
     */
    @Override
    public IWnsConsole.IWnsRegister RegisterService() {
        IWnsConsole.IWnsRegister pService = null;
        if (mWnsService != null) {
            pService = mWnsService.RegisterService();
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return pService;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#powerSavingMode(boolean)
     */
    @Override
    public void powerSavingMode(boolean enable) {
        // Same single-read pattern as switchIP; the flag is dropped with a log entry when unbound.
        WnsService service = mWnsService;
        if (service != null) {
            service.powerSavingMode(enable);
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#getConfig()
     * @see WnsListener#onConfigUpdate(Map)
     */
    @Override
    public Map<String, byte[]> getConfig() {
        // Returns null while unbound; when bound, the service's map is returned.
        WnsService service = mWnsService;
        if (service != null) {
            return service.getConfig();
        }
        WNSLog.e(TAG, "mWnsService is null.");
        return null;
    }

    /**
     * Get the device information.
     */
    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#getDeviceInfo()
     */
    @Override
    public String getDeviceInfo() {
        // The lock is this engine instance. No other method here takes it, and getInstance locks
        // the class instead, so it only serializes concurrent getDeviceInfo calls.
        synchronized (this) {
            WnsService service = this.mWnsService;
            if (service != null) {
                return service.getDeviceInfo();
            }
            WNSLog.e(TAG, "mWnsService is null.");
            return null;
        }
    };

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#setLoginType(java.lang.String, int)
     */
    @Override
    public boolean setLoginType(String account, int loginType) {
        boolean bRet = false;
        if (mWnsService != null) {
            bRet = mWnsService.setLoginType(account, loginType);
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return bRet;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#getConnectionState()
     */
    @Override
    public int getConnectionState() {
        // 1 is returned when there is no bound service; otherwise the service reports the state.
        int connectionState = 1;
        if (mWnsService != null) {
            connectionState = mWnsService.getConnectionState();
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return connectionState;
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#setGuestMode(boolean)
     */
    @Override
    public void setGuestMode(boolean enabled) {
        // The guest-mode setting is dropped with only a log entry while unbound; nothing stores it
        // for a later bind.
        if (mWnsService != null) {
            mWnsService.setGuestMode(enabled);
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
    }

    /* (non-Javadoc)
     * @see com.tencent.wns.IWnsConsole#getLoginState()
     */
    @Override
    public int getLoginState() {
        // 2 is the login state reported while unbound.
        int state = 2;
        if (mWnsService != null) {
            state = mWnsService.getLoginState();
        } else {
            WNSLog.e(TAG, "mWnsService is null.");
        }
        return state;
    }

    /**
     * Returns true when the account is null, so callers proceed only on false. On null, it
     * notifies the global listener synchronously on the caller's thread with onLoginResult(538)
     * before returning, and skips that callback if no listener is set.
     */
    private boolean CheckAccountIsNull(String account) {
        boolean bRet = false;

        if (account == null) {
            WnsListener wnsListener = GlobalManager.Instance().getWnsListener();
            if (wnsListener != null) {
                wnsListener.onLoginResult(538);
            }
            WNSLog.e(TAG, "userAccount is null");
            bRet = true;
        }
        return bRet;
    }
}
