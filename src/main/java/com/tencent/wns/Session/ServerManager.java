/*
 * ServerManager chooses the address, port and protocol a session should try next, and advances
 * that choice after each failure by rewriting the caller's ServerProfile in place. reset() parses
 * the configured port list, clears the per-port tried flags and refreshes backupIP. It then
 * compares the default IP info with the one last adopted to decide whether the profile must point
 * somewhere new. notifyFailed() sends connect and handshake failures to two ladders that step
 * through the ports in order, switch TCP to HTTP, and move between optiIP, domainIP and backupIP.
 * When nothing is left, they write a null IP, port 0 and protocol 0. reset() must have succeeded
 * before any failure is reported, because the ladders index mPort and the tried arrays it builds.
 */
package com.tencent.wns.Session;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.Configuration.IpInfo;
import com.tencent.wns.Configuration.IpInfoManager;
import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsConst;

public class ServerManager {
    private static final String TAG = ServerManager.class.getName();

    /**
     * Mutable connection target; reset and the failure handlers write into the caller's instance
     * instead of returning a new one, so the caller reads its next target from the same object it
     * passed in.
     */
    public class ServerProfile {
        public String mIP;
        public int mPort;
        public int mProtocol;
    }

    private String domainIP = "server.example";
    /**
     * Filled by reset from IpInfoManager's backup server and replaced by checkbackupIPIsUnique; it
     * stays null until a backup is known, which is why every comparison against it checks for null
     * first.
     */
    private String backupIP = null;
    /**
     * Set to the default IP info's address whenever reset adopts a new default.
     */
    private String optiIP = null;
    /**
     * Ports in the order they appear in the accPort setting; index 0 is where every ladder
     * restarts.
     */
    private int[] mPort = null;
    /**
     * One flag per port, cleared by reset and set only by connect failures; handshake failures
     * never mark a port as tried.
     */
    private boolean[] mIsDomainPortTried = null;
    private boolean[] mIsOptiPortTried = null;
    /**
     * Default IP info last adopted by reset; its apn is the reference for detecting a network
     * change, and it is null until the first reset.
     */
    private IpInfoManager.IPInfo mIPInfo = null;
    /**
     * Set when reset keeps the caller's existing profile; while it is set, getIPType reports
     * RECENTLY_IP whatever the address is.
     */
    private boolean mIsUseRecentlyIP = false;

    /**
     * Checks in a fixed order: RECENTLY_IP first, then domainIP, optiIP and backupIP. An address
     * matching none of them still yields DOMAIN_IP. If optiIP and backupIP are equal, OPTI_IP is
     * returned.
     */
    public int getIPType(ServerProfile paramServerProfile) {
        if (this.mIsUseRecentlyIP) {
            return WnsConst.RECENTLY_IP;
        }
        if (this.domainIP.equals(paramServerProfile.mIP)) {
            return WnsConst.DOMAIN_IP;
        }
        if ((this.optiIP != null) && (this.optiIP.equals(paramServerProfile.mIP))) {
            return WnsConst.OPTI_IP;
        }
        if ((this.backupIP != null) && (this.backupIP.equals(paramServerProfile.mIP))) {
            return WnsConst.BACKUP_IP;
        }
        return WnsConst.DOMAIN_IP;
    }

    /**
     * Compares the device's current APN value with the apn recorded in mIPInfo; before any reset
     * has recorded one, it reports a change.
     */
    public boolean isAPNChanged() {
        int curAPN = AndroidDevice.Instance().getAPNValue();
        if (this.mIPInfo == null) {
            return true;
        }
        if (curAPN == this.mIPInfo.apn) {
            return false;
        }
        return true;
    }

    /**
     * Replaces backupIP only when the given address equals it, asking IpInfoManager for a backup
     * derived from the old one; a null or different address leaves backupIP as it is.
     */
    public void checkbackupIPIsUnique(String cur) {
        if (cur == null) {
            return;
        }
        if (!cur.equals(this.backupIP)) {
            return;
        }

        this.backupIP = IpInfoManager.Instance().getBackupServerIPByOldIP(backupIP);
    }

    // reset the IP list.
    public boolean reset(ServerProfile paramServerProfile) {
        // Returns true when a target was written into the profile. Returns false when the port
        // list ends up empty or the caller's current profile is kept unchanged.
        byte ipPrinciple = GlobalManager.Instance().getIpPrinciple();
        IpInfo backupIpInfo = IpInfoManager.Instance()
                        .getBackupServerIP();

        String port = GlobalManager.Instance().getSettings().accPort;
        // With no accPort setting, mPort keeps whatever an earlier reset parsed; on a first reset
        // it stays null and the check below returns false.
        if (port != null) {
            // A token that fails to parse does not advance index, and the array is cut to the
            // parsed ports. So "80,x,443" gives {80, 443}.
            String[] stringArray = port.split(",");
            if (stringArray != null) {
                this.mPort = new int[stringArray.length];
                int index = 0;
                for (String s : stringArray) {
                    try {
                        this.mPort[index] = Integer.parseInt(s);
                        index++;
                    } catch (NumberFormatException e) {
                        WNSLog.e(TAG, "prot " + s + "to int failed", e);
                        e.printStackTrace();
                    }
                }
                int[] parsed = new int[index];
                System.arraycopy(this.mPort, 0, parsed, 0, index);
                this.mPort = parsed;
            }
        }
        // Every branch below reads mPort[0], so an empty list must stop here before the profile is
        // touched; "x" alone parses to an empty array and ends here.
        if ((this.mPort == null) || (this.mPort.length <= 0)) {
            WNSLog.e(TAG, "mPort == null");
            return false;
        }
        // Fresh arrays sized to the new port list, so a changed port count cannot leave flags that
        // point at the wrong ports.
        this.mIsDomainPortTried = new boolean[this.mPort.length];
        this.mIsOptiPortTried = new boolean[this.mPort.length];

        for (int i = 0; i < this.mPort.length; i++) {
            this.mIsDomainPortTried[i] = false;
            this.mIsOptiPortTried[i] = false;
        }

        // Without backup info, backupIP keeps its previous value, which may still be null.
        if (backupIpInfo != null) {
            this.backupIP = Util.IPToString(backupIpInfo.getIp());
        }
        WNSLog.i(TAG, "reset backupIP = " + this.backupIP);

        // Get default IP
        IpInfoManager.IPInfo defaultIpInfo = IpInfoManager.Instance().getDefaultIPInfo();

        // APN is not changed.
        if ((this.mIPInfo != null) && (defaultIpInfo.apn == this.mIPInfo.apn)) {
            // Same APN but a different default address: adopt the new default as optiIP and aim
            // the profile at its first port.
            if (!this.mIPInfo.ip.equals(defaultIpInfo.ip)) {
                this.mIPInfo = defaultIpInfo;
                this.optiIP = this.mIPInfo.ip;
                paramServerProfile.mIP = this.optiIP;
                paramServerProfile.mPort = this.mPort[0];
                paramServerProfile.mProtocol = ipPrinciple;
                this.mIsUseRecentlyIP = false;

                WNSLog.w(TAG, "reset opti IP is changed." + "setServerIP" + " optiIP = "
                                + this.optiIP + ", curPort = " + paramServerProfile.mPort
                                + ", curProtocol = " + paramServerProfile.mProtocol);

                return true;
            } else {
                // With an APN value of 7, the profile is aimed at domainIP on the first port
                // instead of the default address.
                if (this.mIPInfo.apn == 7) {
                    paramServerProfile.mIP = this.domainIP;
                    paramServerProfile.mPort = this.mPort[0];
                    paramServerProfile.mProtocol = ipPrinciple;
                    this.mIsUseRecentlyIP = false;
                    WNSLog.w(TAG, "reset no need to change IP setServerIP" + " curIP = "
                                    + paramServerProfile.mIP + ", curPort = "
                                    + paramServerProfile.mPort + ", curProtocol = "
                                    + paramServerProfile.mProtocol);

                    return true;
                }

                // A profile with no address or port 0 has no earlier target to keep, so it gets
                // the default address and the first port.
                if ((paramServerProfile.mIP == null) || (paramServerProfile.mPort == 0)) {
                    paramServerProfile.mIP = defaultIpInfo.ip;
                    paramServerProfile.mPort = this.mPort[0];
                    paramServerProfile.mProtocol = ipPrinciple;
                    this.mIsUseRecentlyIP = false;
                    WNSLog.w(TAG, "reset no need to change IP setServerIP" + " curIP = "
                                    + paramServerProfile.mIP + ", curPort = "
                                    + paramServerProfile.mPort + ", curProtocol = "
                                    + paramServerProfile.mProtocol);
                    return true;
                }

                // Otherwise the caller's current target is left in place and flagged as recently
                // used; returning false tells the caller nothing was changed.
                this.mIsUseRecentlyIP = true;

                WNSLog.w(TAG, "reset no need to change IP setServerIP" + " curIP = "
                                + paramServerProfile.mIP + ", curPort = " + paramServerProfile.mPort
                                + ", curProtocol = " + paramServerProfile.mProtocol);
                return false;
            }
        } else {
            // First reset or changed APN: adopt the default as optiIP and start on the first port.
            // lastAPN is only logged, and it is 0 when nothing was recorded before.
            int lastAPN = 0;
            if (this.mIPInfo != null)
                lastAPN = this.mIPInfo.apn;
            this.mIPInfo = defaultIpInfo;
            this.optiIP = this.mIPInfo.ip;
            paramServerProfile.mIP = this.optiIP;
            paramServerProfile.mPort = this.mPort[0];
            paramServerProfile.mProtocol = ipPrinciple;
            this.mIsUseRecentlyIP = false;

            WNSLog.w(TAG, "lastAPN = " + lastAPN + ",curAPN = " + defaultIpInfo.apn + ". "
                            + "reset" + " curIP = " + paramServerProfile.mIP + ", curPort = "
                            + paramServerProfile.mPort + ", curProtocol = "
                            + paramServerProfile.mProtocol);
            return true;
        }
    }

    /**
     * State 0 goes to the connect ladder, 1 to the handshake ladder with failType false, and 2
     * with failType true; any other value leaves the profile untouched.
     */
    public void notifyFailed(int curState, ServerProfile curServerProfile) {
        if (curState == 0) {
            notifyConnectFailed(curServerProfile);
        } else if (curState == 1) {
            notifyHandShakeFailed(false, curServerProfile);
        } else if (curState == 2) {
            notifyHandShakeFailed(true, curServerProfile);
        }
    }

    // Returns -1 when no ports are configured, the last index when the port is not found.
    private int getPortIndex(int port) {
        int index = -1;
        if ((this.mPort != null) && (this.mPort.length >= 1)) {
            // The loop variable is the result: break keeps the matching index, and running to the
            // end is treated as the last port.
            for (index = 0; index < this.mPort.length; index++) {
                if (port == this.mPort[index]) {
                    break;
                }
            }
            // Example: with ports {80, 443} and port 8080, the loop ends at 2 and the result
            // becomes 1, so an unknown port is treated as the last one and the ladders move on
            // from the end.
            if (index == this.mPort.length) {
                index = this.mPort.length - 1;
            }
        }

        return index;
    }

    /**
     * True only when every flag is set; an empty array also counts as all tried.
     */
    private boolean isDomainAllPortTried() {
        boolean res = true;
        for (int i = 0; i < this.mIsDomainPortTried.length; i++) {
            if (!this.mIsDomainPortTried[i]) {
                res = false;
                break;
            }
        }
        return res;
    }

    /**
     * Same rule as isDomainAllPortTried, applied to the optiIP flags.
     */
    private boolean isOptiAllPortTried() {
        boolean res = true;
        for (int i = 0; i < this.mIsOptiPortTried.length; i++) {
            if (!this.mIsOptiPortTried[i]) {
                res = false;
                break;
            }
        }
        return res;
    }

    /**
     * The branch is chosen by matching the current address against domainIP, then optiIP, then
     * backupIP. The chosen branch computes the next target into locals, and the locals are copied
     * into the profile at the end.
     */
    private void notifyConnectFailed(ServerProfile paramServerProfile) {
        String nextIP = null;
        int nextPort = 0;
        int nextProtocol = 0;
        if (null == paramServerProfile) {
            WNSLog.e(TAG, "notifyConnectFailed serverprofile == null");
            return;
        }

        WNSLog.w(TAG, "notifyConnectFailed curIP = " + paramServerProfile.mIP + ", curPort = "
                        + paramServerProfile.mPort + ", curProtocol = "
                        + paramServerProfile.mProtocol);

        // Domain ladder: ports in order with the same protocol. From the last port, HTTP goes to
        // backupIP. TCP goes to backupIP once every domain port is marked; otherwise it restarts
        // the domain ports over HTTP. Example with {80, 443}: TCP 80 fails, giving TCP 443; that
        // fails, both flags are set, giving backupIP:80 over HTTP.
        if (this.domainIP.equals(paramServerProfile.mIP)) {
            int index = getPortIndex(paramServerProfile.mPort);
            this.mIsDomainPortTried[index] = true;
            if (index + 1 == this.mPort.length) {
                if (paramServerProfile.mProtocol == WnsConst.TCP_PROTOCOL) {
                    if (isDomainAllPortTried()) {
                        nextIP = this.backupIP;
                        nextPort = this.mPort[0];
                        nextProtocol = WnsConst.HTTP_PROTOCOL;
                    } else {
                        nextIP = this.domainIP;
                        nextPort = this.mPort[0];
                        nextProtocol = WnsConst.HTTP_PROTOCOL;
                    }
                } else if (paramServerProfile.mProtocol == WnsConst.HTTP_PROTOCOL) {
                    nextIP = this.backupIP;
                    nextPort = this.mPort[0];
                    nextProtocol = WnsConst.HTTP_PROTOCOL;
                }
            } else {
                nextIP = this.domainIP;
                nextPort = this.mPort[index + 1];
                nextProtocol = paramServerProfile.mProtocol;
            }
        } else if ((this.optiIP != null) && (this.optiIP.equals(paramServerProfile.mIP))) {
            int index = getPortIndex(paramServerProfile.mPort);
            this.mIsOptiPortTried[index] = true;

            if (index + 1 == this.mPort.length) {
                if (paramServerProfile.mProtocol == WnsConst.TCP_PROTOCOL) {
                    if (isOptiAllPortTried()) {
                        nextIP = this.domainIP;
                        nextPort = this.mPort[0];
                        nextProtocol = WnsConst.TCP_PROTOCOL;
                    } else {
                        nextIP = this.optiIP;
                        nextPort = this.mPort[0];
                        nextProtocol = WnsConst.HTTP_PROTOCOL;
                    }
                } else if (paramServerProfile.mProtocol == WnsConst.HTTP_PROTOCOL) {
                    nextIP = this.domainIP;
                    nextPort = this.mPort[0];
                    nextProtocol = WnsConst.TCP_PROTOCOL;
                }
            } else if (paramServerProfile.mProtocol == WnsConst.TCP_PROTOCOL) {
                // For APN values 2, 6, 4 and 8, a failed TCP port is retried over HTTP before the
                // ladder moves to the next port.
                if ((this.mIPInfo.apn == 2)
                                || (this.mIPInfo.apn == 6)
                                || (this.mIPInfo.apn == 4)
                                || (this.mIPInfo.apn == 8)) {
                    nextIP = this.optiIP;
                    nextPort = this.mPort[index];
                    nextProtocol = WnsConst.HTTP_PROTOCOL;
                } else {
                    nextIP = this.optiIP;
                    nextPort = this.mPort[index + 1];
                    nextProtocol = WnsConst.TCP_PROTOCOL;
                }
            } else if (paramServerProfile.mProtocol == WnsConst.HTTP_PROTOCOL) {
                nextIP = this.optiIP;
                nextPort = this.mPort[index + 1];
                nextProtocol = WnsConst.HTTP_PROTOCOL;
            }

        } else if ((this.backupIP != null) && (this.backupIP.equals(paramServerProfile.mIP))) {
            int index = getPortIndex(paramServerProfile.mPort);
            if (index + 1 == this.mPort.length) {
                nextIP = null;
                nextPort = 0;
                nextProtocol = 0;
            } else {
                nextIP = backupIP;
                nextPort = this.mPort[index + 1];
                nextProtocol = WnsConst.HTTP_PROTOCOL;
            }
        }

        // Written even when no branch matched, so an unrecognised address or protocol leaves the
        // profile with a null IP, port 0 and protocol 0.
        paramServerProfile.mIP = nextIP;
        paramServerProfile.mPort = nextPort;
        paramServerProfile.mProtocol = nextProtocol;

        WNSLog.w(TAG, "notifyConnectFailed nextIP = " + paramServerProfile.mIP + ", nextPort = "
                        + paramServerProfile.mPort + ", nextProtocol = "
                        + paramServerProfile.mProtocol);
    }

    /**
     * Walks the same three addresses as the connect ladder but marks no ports. On a TCP port that
     * is not the last, failType true (state 2) keeps the port and switches to HTTP, while false
     * moves to the next port over TCP.
     */
    private void notifyHandShakeFailed(boolean failType, ServerProfile paramServerProfile) {
        String nextIP = null;
        int nextPort = 0;
        int nextProtocol = 0;
        if (null == paramServerProfile) {
            WNSLog.e(TAG, "notifyHandShakeFailed serverprofile == null");
            return;
        }

        WNSLog.w(TAG, "notifyHandShakeFailed curIP = " + paramServerProfile.mIP + ", curPort = "
                        + paramServerProfile.mPort + ", curProtocol = "
                        + paramServerProfile.mProtocol);

        // Domain: from the last port, TCP restarts domainIP over HTTP. HTTP moves to backupIP,
        // unless optiIP equals backupIP, in which case nothing is left.
        if (this.domainIP.equals(paramServerProfile.mIP)) {
            int index = getPortIndex(paramServerProfile.mPort);
            if (index + 1 == this.mPort.length) {
                if (paramServerProfile.mProtocol == WnsConst.TCP_PROTOCOL) {
                    nextIP = this.domainIP;
                    nextPort = this.mPort[0];
                    nextProtocol = WnsConst.HTTP_PROTOCOL;
                } else if (paramServerProfile.mProtocol == WnsConst.HTTP_PROTOCOL) {
                    if (this.optiIP.equals(this.backupIP)) {
                        nextIP = null;
                        nextPort = 0;
                        nextProtocol = 0;
                    } else {
                        nextIP = backupIP;
                        nextPort = this.mPort[0];
                        nextProtocol = WnsConst.HTTP_PROTOCOL;
                    }
                }
            } else {
                if (paramServerProfile.mProtocol == WnsConst.TCP_PROTOCOL) {
                    if (failType) {
                        nextIP = this.domainIP;
                        nextPort = this.mPort[index];
                        nextProtocol = WnsConst.HTTP_PROTOCOL;
                    } else {
                        nextIP = this.domainIP;
                        nextPort = this.mPort[index + 1];
                        nextProtocol = WnsConst.TCP_PROTOCOL;
                    }
                } else if (paramServerProfile.mProtocol == WnsConst.HTTP_PROTOCOL) {
                    nextIP = this.domainIP;
                    nextPort = this.mPort[index + 1];
                    nextProtocol = WnsConst.HTTP_PROTOCOL;
                }
            }

        } else if ((this.optiIP != null) && (this.optiIP.equals(paramServerProfile.mIP))) {
            int index = getPortIndex(paramServerProfile.mPort);
            if (index + 1 == this.mPort.length) {
                if (paramServerProfile.mProtocol == WnsConst.TCP_PROTOCOL) {
                    nextIP = this.optiIP;
                    nextPort = this.mPort[0];
                    nextProtocol = WnsConst.HTTP_PROTOCOL;
                } else if (paramServerProfile.mProtocol == WnsConst.HTTP_PROTOCOL) {
                    nextIP = this.domainIP;
                    nextPort = this.mPort[0];
                    nextProtocol = WnsConst.HTTP_PROTOCOL;
                }
            } else {
                if (paramServerProfile.mProtocol == WnsConst.TCP_PROTOCOL) {
                    if (failType) {
                        nextIP = this.optiIP;
                        nextPort = this.mPort[index];
                        nextProtocol = WnsConst.HTTP_PROTOCOL;
                    } else {
                        nextIP = this.optiIP;
                        nextPort = this.mPort[index + 1];
                        nextProtocol = WnsConst.TCP_PROTOCOL;
                    }
                } else if (paramServerProfile.mProtocol == WnsConst.HTTP_PROTOCOL) {
                    nextIP = this.optiIP;
                    nextPort = this.mPort[index + 1];
                    nextProtocol = WnsConst.HTTP_PROTOCOL;
                }
            }
        } else if ((this.backupIP != null) && (this.backupIP.equals(paramServerProfile.mIP))) {
            int index = getPortIndex(paramServerProfile.mPort);
            if (index + 1 == this.mPort.length) {
                nextIP = null;
                nextPort = 0;
                nextProtocol = 0;
            } else {
                nextIP = backupIP;
                nextPort = this.mPort[index + 1];
                nextProtocol = WnsConst.HTTP_PROTOCOL;
            }
        }

        paramServerProfile.mIP = nextIP;
        paramServerProfile.mPort = nextPort;
        paramServerProfile.mProtocol = nextProtocol;

        WNSLog.w(TAG, "notifyHandShakeFailed nextIP = " + paramServerProfile.mIP + ", nextPort = "
                        + paramServerProfile.mPort + ", nextProtocol = "
                        + paramServerProfile.mProtocol);
    }

}
