package com.tencent.wns;

import java.util.Map;

/**
 * The listener to passively receive events like login result, logoff result and
 * so on.
 * 
 * @see WnsEngine
 */
public interface WnsListener {
    /**
     * Called when WNS engine is initialized. Upper-app should call login()
     * function in the context of this callback.
     * 
     * @param errorCode
     *            List of the error code
     * 
     *            <pre>
     *            ErrorConnectSocketFail
     * 
     *            ErrorNetUnavailable                no network
     * 
     *            ErrorConnectRefused                the target is unreachable
     *            or server refusal connection
     * 
     *            ErrorConnectTimeOut                connect timeout
     * 
     *            ErrorReconnectFailed               network is good, but couldn't connect to server.
     * 
     *            ErrorServerIpNetworkReachableFailed
     * 
     *            ErrorServerQueueQueryFailed
     * </pre>
     */
    void onInit(int errorCode);

    /**
     * Called when the login process has complete, no matter whether it is a
     * success or failure.
     * 
     * @param loginResult
     *            The result code will be WnsError.ErrorSuccess if login
     *            succeeds. Otherwise, it could be a network-level error, or a
     *            specific error defined in the upper app layer such as
     *            WnsError.ErrorPwdWrong. Where the user should wait for a
     *            moment before trying it again:
     *            WnsError.ErrorAccountRefreshDeviceLockCount,
     *            WnsError.ErrorAccountRefreshDeviceSucc,
     *            WnsError.ErrorAccountRefreshDeviceNotAllow,
     *            WnsError.ErrorAccountNeedUnlockSecAccount
     * 
     *            Note: if the result code equals WnsError.ErrorVerifyCode,
     *            WnsListener.onVerifyCode(byte[]) will be called later, then
     *            you should submit the user input by submitVerifyCode()
     *            function.
     *            @see onVerifyCode
     * @see submitVerifyCode
     */
    void onLoginResult(int loginResult);
    
    /**
     * Follows an onLoginResult with WnsError.ErrorVerifyCode. The user's answer goes back through
     * submitVerifyCode, and refreshVerifyCode asks for a new image.
     */
    void onVerifyCode(byte[] verifyImageBuffer);

    void onVerify2DCode(String strSequence, byte[] requestString, byte[] imageBuffer, int nTimeOut);

    void onClose2DCode(String strSequence, byte[] requestString, byte[] imageBuffer, int errCode);

    /**
     * This function will be called when the connection state changes.
     * 
     * @param state
     */
    void onConnectionState(int state);

    /**
     * Executed when the logoff process has completed.
     * 
     * @param errCode
     */
    void onLogoffResult(int errCode);

    void onError(int errCode);

    /**
     * Called when the configuration is updated.
     * 
     * @param configs
     */
    void onConfigUpdate(Map<String, byte[]> configs);

    /**
     * Callback handed to refreshUserSigInfo. It reports an error code together with a message.
     */
    public interface OnRefreshTicketComplete {
        void onRefreshTicketComplete(int errCode, String errMessage);
    }

    /**
     * Part of the listener contract, so every implementation must provide it along with the other
     * callbacks.
     */
    void onStopWns();
    
}
