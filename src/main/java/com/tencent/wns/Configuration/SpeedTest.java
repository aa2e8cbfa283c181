/*
 * Measures the HTTP round-trip time to each server in a list on a background thread and reports
 * the servers that answered. The constructor converts the IpInfo list into WnsIpInfo records.
 * start then runs testServer on each record in turn; testServer POSTs a fixed ping payload and
 * writes the elapsed milliseconds into the record's remark. The records that got status 200 are
 * passed to the current session's reportSpeedTest after the loop ends.
 */
package com.tencent.wns.Configuration;

import android.util.Log;

import com.tencent.wns.LogReport.HttpReportSender;
import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.RequestManager.ByteConvert;
import com.tencent.wns.Session.SessionManager;
import com.tencent.wns.Statistic.HttpDeliverer;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class SpeedTest {

    String TAG = SpeedTest.class.getName();
    /**
     * Filled once by the constructor and released at the end of the run that start launches.
     */
    List<WnsIpInfo> list = null;

    public SpeedTest(List<IpInfo> theList) {
        list = new ArrayList<WnsIpInfo>();
        for (IpInfo ipInfo : theList) {
            WnsIpInfo wnsIpInfo = IpInfoManager.toWnsIpInfo(ipInfo, 0);
            list.add(wnsIpInfo);
        }
    }

    public void start() {
        // 测速线程
        new Thread() {
            @Override
            public void run() {
                List<WnsIpInfo> iplist = new ArrayList<WnsIpInfo>();
                Log.i(TAG, "speed test begin size = " + list.size());
                // Servers are tested one after another, so the run takes as long as all the
                // requests put together.
                for (WnsIpInfo ip : list) {
                    try {
                        if (testServer(ip)) {
                            iplist.add(ip);
                        }
                    } catch (InterruptedException e) {
                        WNSLog.e(TAG, "InterruptedException", e);
                    }
                }
                // 清理测速列表
                list.clear();
                list = null;
                // The report is sent even when no server passed, in which case the list is empty.
                Log.i(TAG, "speed test end and report speed test result ");
                //上报测试结果
                SessionManager.Instance().getSession().reportSpeedTest(iplist);
            }
        }.start();
    }

    private boolean testServer(WnsIpInfo ip) throws InterruptedException {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("http://");
            sb.append(Util.IPToString(ByteConvert.intToBytes(ip.ip)));
            sb.append(":");
            sb.append(ip.port);

            long sendPkg = System.currentTimeMillis();
            int result = 0;
            if (HttpReportSender.isNetworkViaWAP()) {
                result = HttpDeliverer.doRequest(sb.toString(), "POST", buildPingPackage(), false, null);
                if (200 != result) {
                    sendPkg = System.currentTimeMillis();
                    result = HttpDeliverer.doRequest(sb.toString(), "POST", buildPingPackage(), false, HttpDeliverer.IProxy.Default);
                }
            } else {
                result = HttpDeliverer.doRequest(sb.toString(), "POST", buildPingPackage(), false, null);
            }

            long recvPkg = System.currentTimeMillis();
            long deta = recvPkg - sendPkg;
            if (200 != result) {
                return false;
            }
            ip.remark = String.format("%d", deta);
            ip.apn = (byte) AndroidDevice.Instance().getAPNValue();
            return true;

        } catch (UnknownHostException e) {
            // Network and memory errors are logged with the target address and then fall through
            // to the final log line and a false result.
            WNSLog.e(TAG, "" + ByteConvert.bytesToIPAddress(ByteConvert.intToBytes(ip.ip)) + " port = " + ip.port, e);
        } catch (SocketTimeoutException e) {
            WNSLog.e(TAG, "" + ByteConvert.bytesToIPAddress(ByteConvert.intToBytes(ip.ip)) + " port = " + ip.port, e);
        } catch (IOException e) {
            WNSLog.e(TAG, "" + ByteConvert.bytesToIPAddress(ByteConvert.intToBytes(ip.ip)) + " port = " + ip.port, e);
        } catch (OutOfMemoryError e) {
            WNSLog.e(TAG, "speed test out of memory !!", e);
        }

        WNSLog.e(TAG, "" + ByteConvert.bytesToIPAddress(ByteConvert.intToBytes(ip.ip)) + " port = " + ip.port + " other error");
        return false;
    }

    /**
     * Fixed 32-byte ping body, filled once in the static block; bytes not set there stay zero.
     */
    static byte[] sPingPackage = new byte[32];
    static {
        // 固定的测速Ping包
        sPingPackage[0] = (byte) (0x77 & 0xff);
        sPingPackage[1] = (byte) (0x6E & 0xff);
        sPingPackage[2] = (byte) (0x73 & 0xff);

        sPingPackage[8 - 1] = (byte) (0x20 & 0xff);

        sPingPackage[9 - 1] = (byte) (0x02 & 0xff);

        sPingPackage[13 - 1] = (byte) (0x01 & 0xff);

        sPingPackage[16 - 1] = (byte) (0x01 & 0xff);
    }

    /**
     * Returns the shared array itself, so every request sends the same bytes, and any change to
     * the array would alter later pings.
     */
    private byte[] buildPingPackage() throws IOException {

        return sPingPackage;
    }
}
