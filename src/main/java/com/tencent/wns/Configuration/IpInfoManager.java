/*
 * Keeps the client's server address lists in one lazily created instance: an optimum list and
 * backup lists for the main, log-report and picture-report servers, each tagged with a type code.
 * Lists arrive through onConfigUpdate or the update methods, are stamped with their type, cached
 * in memory and handed to DataModule for storage. The getters refill an empty cache from
 * DataModule and add built-in fallback entries if it is still empty. They then choose the entry
 * whose operator matches the current network. The class also reads the system HTTP proxy settings
 * and reports whether the default APN is a WAP one.
 */
package com.tencent.wns.Configuration;

import android.net.Proxy;
import android.os.Build;
import android.util.Log;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.RequestManager.ByteConvert;
import com.tencent.wns.Tools.Convert;
import com.tencent.wns.Tools.Util;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.WnsConst;
import com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接入管理的类、维护IP列表的信息
 */
public class IpInfoManager {

    private static final String TAG = IpInfoManager.class.getName();

    /**
     * Created on first use by Instance; the constructor is private, so all callers share the same
     * cached lists.
     */
    private static IpInfoManager sIpInfoManager;

    /**
     * 基本IP信息<br>
     *
     */
    public class IPInfo {
        // APN列表下标
        public int apn;

        // 对应的APN下IP地址,如"0.0.0.0.""
        public String ip;
    }

    /**
     * Replaced with a new object on every getDefaultIPInfo call, so a caller holding an earlier
     * result does not see later changes.
     */
    private IPInfo mSimpleIpInfo = null;//IP 信息
    /**
     * Each list caches entries of one type code and is refilled from DataModule by its getter when
     * empty.
     */
    private List<IpInfo> optimumIPList = new ArrayList<IpInfo>();//优选服务器IP列表
    private List<IpInfo> backupServerIPList = new ArrayList<IpInfo>();//备份服务器IP 列表
    private List<IpInfo> backupReportServerIPList = new ArrayList<IpInfo>();//备份日志服务器IP 列表
    private List<IpInfo> backupPicReportServerIPList = new ArrayList<IpInfo>();

    private IpInfoManager() {
    }

    public static synchronized IpInfoManager Instance() {
        if (sIpInfoManager == null) {
            sIpInfoManager = new IpInfoManager();
        }
        return sIpInfoManager;
    }

    /**
     * Before Honeycomb the proxy host comes from android.net.Proxy. From Honeycomb on it is read
     * from the http.proxyHost system property, which is null when no proxy is set.
     */
    public String getProxyIp() {
        String ip = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ip = Proxy.getDefaultHost();
        } else {
            ip = System.getProperty("http.proxyHost");
        }
        return ip;
    }

    /**
     * Returns -1 when the port cannot be parsed. On Honeycomb and later this includes a missing
     * http.proxyPort property, because Integer.parseInt(null) throws NumberFormatException.
     */
    public int getProxyPort() {
        int port = -1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            port = Proxy.getDefaultPort();
        } else {
            try {
                port = Integer.parseInt(System.getProperty("http.proxyPort"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                port = -1;
            }
        }
        return port;
    }

    /**
     * True only when the default APN equals one of the four WAP codes in WnsConst.APN. Each call
     * rebuilds the default IP info, and when the device is not on Wi-Fi that includes reading the
     * stored optimum list.
     */
    public boolean isWap() {
        IPInfo defaultIp = Instance().getDefaultIPInfo();
        return (defaultIp.apn == WnsConst.APN.cmwap || defaultIp.apn == WnsConst.APN.uniwap || defaultIp.apn == WnsConst.APN._3gwap || defaultIp.apn == WnsConst.APN.ctwap);
    }

    /**
     * 默认IP信息<br>
     *
     * @return 默认IP信息
     */
    public IPInfo getDefaultIPInfo() {

        // On Wi-Fi the result carries only the Wi-Fi APN and keeps its initial ip. Otherwise the
        // stored optimum list is loaded, and the first entry whose operator matches the one
        // derived from the current APN supplies ip. apn is set to the raw APN value whether or not
        // a match is found, so an unmatched result differs only by keeping its initial ip.
        mSimpleIpInfo = new IPInfo();
        mSimpleIpInfo.ip = "";
        if (AndroidDevice.Instance().isViaWIFI()) {
            mSimpleIpInfo.apn = WnsConst.APN.wifi;
        } else {
            int defaultApn = AndroidDevice.Instance().getAPNValue();
            int apnType = AndroidDevice.Instance().getOperatorByAPN(defaultApn);
            getOptimumIP(optimumIPList);
            if (null != optimumIPList) {
                for (Iterator<IpInfo> iter = optimumIPList.iterator(); iter.hasNext(); ) {
                    IpInfo ipInfo = iter.next();
                    if (ipInfo.apn == apnType) {
                        mSimpleIpInfo.ip = Util.IPToString(ipInfo.ip);
                        mSimpleIpInfo.apn = defaultApn;
                        WNSLog.i(TAG, "getOptimumIP operatorType = " + apnType + "" + mSimpleIpInfo.ip + "" + mSimpleIpInfo.apn);
                        break;
                    }
                }
                mSimpleIpInfo.apn = defaultApn;
                return mSimpleIpInfo;
            }
            mSimpleIpInfo.apn = defaultApn;
        }
        return mSimpleIpInfo;
    }

    /**
     * 清空目标列表后用新的IP列表更新，并写入数据库<br>
     *
     * @param aimIpList 新的IP列表
     * @param descIpList 被更新的IP列表
     * @param type IP类型
     */
    public synchronized void updateIpList(List<IpInfo> aimIpList, List<IpInfo> descIpList, int type) {
        if (aimIpList == null || descIpList == null) {
            return;
        }
        descIpList.clear();
        saveToDabaBase(aimIpList, descIpList, type);
    }

    /**
     * Does the same replacement for the optimum list with type OPTIMUM_IP. The three methods below
     * do the same for the server, report and picture lists with their own type codes.
     */
    public synchronized void updateOptimumIpList(List<IpInfo> aimIpList) {
        if (aimIpList == null) {
            return;
        }
        optimumIPList.clear();
        saveToDabaBase(aimIpList, optimumIPList, OPTIMUM_IP);
    }

    public synchronized void updateBackupServerIpList(List<IpInfo> aimIpList) {
        if (aimIpList == null) {
            return;
        }
        backupServerIPList.clear();
        saveToDabaBase(aimIpList, backupServerIPList, BACK_SERVER_IP);
    }

    public synchronized void updateBackupReportServerList(List<IpInfo> aimIpList){
        if(aimIpList == null){
            return;
        }
        backupReportServerIPList.clear();
        saveToDabaBase(aimIpList, backupReportServerIPList, REPORT_SERVER_IP);
    }

    public synchronized void updateBackupPicReportServerList(List<IpInfo> aimIpList){
        if(aimIpList == null){
            return;
        }
        backupPicReportServerIPList.clear();
        saveToDabaBase(aimIpList, backupPicReportServerIPList, PIC_REPORT_IP);
    }

    /**
     * Changes the caller's IpInfo objects by setting their type, and adds those same objects to
     * the cache rather than copies. DataModule.replaceIP then receives the complete target list
     * together with its type.
     */
    private synchronized void saveToDabaBase(List<IpInfo> aimIpList, List<IpInfo> descIpList, int type) {
        Log.i(TAG, "saveToDabaBase type = " + type + " size = " + aimIpList.size());
        for (IpInfo ip : aimIpList) {
            ip.type = type;
            descIpList.add(ip);
        }
        DataModule.Instance().replaceIP(descIpList, type);

    }

    /**
     * Fills the given list from DataModule with the stored optimum entries; a null list is
     * ignored.
     */
    private synchronized void getOptimumIP(List<IpInfo> aimIpList) {
        if (aimIpList != null) {
            DataModule.Instance().getIPListByType(aimIpList, OPTIMUM_IP);
        }
    }

    /**
     * An empty cache is loaded from DataModule and, if still empty, seeded with one port-80
     * fallback for each of CMCC, Unicom and CMCT. The first entry whose apn equals the operator
     * derived from the current APN is chosen. If none matches, the first entry is returned, so the
     * result is non-null whenever the list has entries.
     */
    public synchronized IpInfo getBackupReportServerIP(){
        if(backupReportServerIPList == null){
            return null;
        }
        if (backupReportServerIPList.isEmpty()) {
            DataModule.Instance().getIPListByType(backupReportServerIPList, REPORT_SERVER_IP);
            if (backupReportServerIPList.isEmpty()) {
                // Because this array is empty, the IpInfo constructor copies no bytes and each
                // fallback keeps its zero-filled four-byte address.
                byte[] ip = new byte[] {};
                backupReportServerIPList.add(new IpInfo(ip, 80, REPORT_SERVER_IP, WnsConst.Operator_CMCC));
                backupReportServerIPList.add(new IpInfo(ip, 80, REPORT_SERVER_IP, WnsConst.Operator_Unicom));
                backupReportServerIPList.add(new IpInfo(ip, 80, REPORT_SERVER_IP, WnsConst.Operator_CMCT));
            }
        }
        IpInfo inInfo = null;
        int apn = AndroidDevice.Instance().getAPNValue();
        int operatorType = AndroidDevice.Instance().getOperatorByAPN(apn);
        for (IpInfo info : backupReportServerIPList) {
            if (operatorType == info.apn) {
                inInfo = info;
                break;
            }
        }
        if (inInfo == null && !backupReportServerIPList.isEmpty()) {
            inInfo = backupReportServerIPList.get(0);
        }
        return inInfo;
    }

    /**
     * Fills the caller's list with the stored picture-report entries without touching the
     * in-memory cache.
     */
    public synchronized void getPicReportServerIP(List<IpInfo> aimIpList) {
        if (aimIpList != null) {
            DataModule.Instance().getIPListByType(aimIpList, PIC_REPORT_IP);
        }
    }

    /**
     * Seeds two fallbacks, Unicom and CMCT, when nothing is stored. When the operator is
     * Operator_Unknown or Operator_WIFI, the first Unicom entry is chosen; otherwise the first
     * entry with the matching operator is chosen, and if none matches the first entry is returned.
     * Example: with entries [CMCT, Unicom], Wi-Fi gives the Unicom entry, while a CMCC network
     * matches neither and gets the CMCT entry at index 0.
     */
    public synchronized IpInfo getPicReportServerIP(){
        if(backupPicReportServerIPList.size() <= 0){
            DataModule.Instance().getIPListByType(backupPicReportServerIPList, PIC_REPORT_IP);
            if(backupPicReportServerIPList.size() <= 0){
                byte[] ip = new byte[] {};
                backupPicReportServerIPList.add(new IpInfo(ip, 80, PIC_REPORT_IP, WnsConst.Operator_Unicom));
                backupPicReportServerIPList.add(new IpInfo(ip, 80, PIC_REPORT_IP, WnsConst.Operator_CMCT));
            }
        }
        IpInfo inInfo = null;
        int apn = AndroidDevice.Instance().getAPNValue();
        int operatorType = AndroidDevice.Instance().getOperatorByAPN(apn);
        for (IpInfo info : backupPicReportServerIPList) {
            if(operatorType == WnsConst.Operator_Unknown || operatorType == WnsConst.Operator_WIFI){
                if (WnsConst.Operator_Unicom == info.apn) {
                    inInfo = info;
                    break;
                }
            }else if (operatorType == info.apn) {
                inInfo = info;
                break;
            }
        }
        if(inInfo == null){
            inInfo = backupPicReportServerIPList.get(0);
        }
        return inInfo;
    }

    /**
     * Returns the text form of the first backup entry that Util.compare does not report as
     * matching oldIP, so the caller gets another address to try. Example: with entries A and B, an
     * oldIP of A gives B and an unrelated C gives A. If every entry matches oldIP, oldIP itself is
     * returned.
     */
    public synchronized String getBackupServerIPByOldIP(String oldIP) {
        if (backupServerIPList.size() <= 0) {
            DataModule.Instance().getIPListByType(backupServerIPList, BACK_SERVER_IP);
            if (backupServerIPList.size() <= 0) {
                byte[] ip = new byte[] {};
                backupServerIPList.add(new IpInfo(ip, 80, BACK_SERVER_IP, WnsConst.Operator_CMCC));
                backupServerIPList.add(new IpInfo(ip, 80, BACK_SERVER_IP, WnsConst.Operator_Unicom));
                backupServerIPList.add(new IpInfo(ip, 80, BACK_SERVER_IP, WnsConst.Operator_CMCT));
            }
        }
        String retIp = oldIP;
        byte[] ip = Util.StringToIP(oldIP);
        for (IpInfo info : backupServerIPList) {
            if (!Util.compare(ip, info.ip)) {
                retIp = Util.IPToString(info.ip);
                break;
            }
        }
        return retIp;
    }

    /*
    获取类型为0，即表示后台服务器IP
     */
    public synchronized IpInfo getBackupServerIP() {
        // Uses the same lazy load and three-operator fallback as the report getter and the same
        // Unknown or Wi-Fi to Unicom rule as the picture getter. It has no first-entry fallback,
        // however, and returns null when no entry matches the operator.
        if (backupServerIPList.size() <= 0) {
            // 从DataBase中 读取信息
            DataModule.Instance().getIPListByType(backupServerIPList, BACK_SERVER_IP);

            if (backupServerIPList.size() <= 0) {
                // 历史缓存中没有读取到的时候,使用写死的地址
                byte[] ip = new byte[] {};
                backupServerIPList.add(new IpInfo(ip, 80, BACK_SERVER_IP, WnsConst.Operator_CMCC));
                backupServerIPList.add(new IpInfo(ip, 80, BACK_SERVER_IP, WnsConst.Operator_Unicom));
                backupServerIPList.add(new IpInfo(ip, 80, BACK_SERVER_IP, WnsConst.Operator_CMCT));
            }
        }

        IpInfo inInfo = null;
        int apn = AndroidDevice.Instance().getAPNValue();
        int operatorType = AndroidDevice.Instance().getOperatorByAPN(apn);
        for (IpInfo info : backupServerIPList) {
            if(operatorType == WnsConst.Operator_Unknown || operatorType == WnsConst.Operator_WIFI){
                if (WnsConst.Operator_Unicom == info.apn){
                    inInfo = info;
                    break;
                }
            }else if (operatorType == info.apn) {
                inInfo = info;
                break;
            }

        }
        return inInfo;
    }

    /**
     * Converts a protocol record for the local lists. The int address is split into bytes by
     * ByteConvert.intToBytes and only the first four bytes are copied. apn, port and remark are
     * carried over, and type is taken from the argument.
     */
    static public IpInfo toIpInfo(WnsIpInfo ipInfo, int type) {
        IpInfo inInfo = new IpInfo();
        inInfo.apn = ipInfo.apn;
        System.arraycopy(ByteConvert.intToBytes(ipInfo.ip), 0, inInfo.ip, 0, inInfo.ip.length);
        inInfo.port = ipInfo.port;
        inInfo.type = type;
        inInfo.remark = ipInfo.remark;
        return inInfo;
    }

    /**
     * Converts a local entry into a protocol record for the speed test. apn is narrowed to a byte
     * and port to a short, so a port above 32767 becomes negative in the record, and remark is
     * left null.
     */
    static public WnsIpInfo toWnsIpInfo(IpInfo info, int type) {
        WnsIpInfo ipInfo = new WnsIpInfo();
        ipInfo.apn = (byte) info.apn;
        ipInfo.ip = ByteConvert.bytesToInt(info.ip);
        ipInfo.port = (short) info.port;
        ipInfo.remark = null;
        return ipInfo;
    }

    /**
     * Parses a JSON object whose array field holds entries with address, port and apn fields named
     * by the TAG constants; apn is read as a string and parsed to an int. Every entry gets type 1
     * here, which saveToDabaBase later overwrites with the target list's type. A null or empty
     * string gives an empty list, and a JSONException stops parsing and returns the entries read
     * so far.
     */
    public static List<IpInfo> JsonStrToIpList(String content) {
        List<IpInfo> ipList = new ArrayList<IpInfo>();

        if(content != null && content.length() >= 1){
            int apn = 0;
            int port = 0;
            byte[] ip = null;
            try {
                JSONObject json_ip_list = new JSONObject(content);
                JSONArray json_ip_array = json_ip_list.getJSONArray(TAG_IP_ARRAY);
                for(int i = 0; i < json_ip_array.length(); i++){
                    JSONObject json_ip = json_ip_array.getJSONObject(i);
                    String ip_str = json_ip.getString(TAG_IP);
                    ip = Convert.StringToIP(ip_str);
                    port = json_ip.getInt(TAG_PORT);
                    apn = Integer.parseInt(json_ip.getString(TAG_APN));
                    IpInfo ipInfo = new IpInfo(ip, port, 1, apn);
                    ipList.add(ipInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ipList;
    }

    public static final String TAG_IP_ARRAY = "";
    public static final String TAG_IP = "";
    public static final String TAG_PORT = "port";
    public static final String TAG_APN = "";

    /**
     * Type codes stored in IpInfo.type and passed to DataModule to select stored rows; each cached
     * list holds one code.
     */
    public static final int OPTIMUM_IP = 1;
    public static final int BACK_SERVER_IP = 0;
    public static final int REPORT_SERVER_IP = 2;
    public static final int PIC_REPORT_IP = 3;

    //onconfig回调函数 以解析IP
    public void onConfigUpdate(Map<String, byte[]> settingMap) {
        // Only the WNSServerList entry is used: its bytes are decoded as a UniAttribute holding
        // four JSON strings, one for each list. Each string is parsed and replaces its list
        // through updateIpList. A field that parses to no entries therefore still clears its list
        // and passes an empty list to DataModule.replaceIP.
        String key = new String("WNSServerList");
        if (settingMap != null && settingMap.containsKey(key)) {
            byte[] buffer = ((byte[]) settingMap.get(key));
            if (buffer != null) {
                UniAttribute body = new UniAttribute();
                body.decode(buffer);
                String OptimumIP = (String) body.get("OptimumIP");
                List<IpInfo> OptimumList = IpInfoManager.JsonStrToIpList(OptimumIP);
                // 更新优选ip列表
                updateIpList(OptimumList, optimumIPList, OPTIMUM_IP);

                String BackupServer = (String)body.get("BackupServer");
                List<IpInfo> BackupServerlist = IpInfoManager.JsonStrToIpList(BackupServer);
                // 更新备份ip列表
                updateIpList(BackupServerlist, backupServerIPList, BACK_SERVER_IP);
                // 更新日志服务备用列表
                String BackupReportServer = (String)body.get("BackupReportServer");
                List<IpInfo> reportServerList = IpInfoManager.JsonStrToIpList(BackupReportServer);
                updateIpList(reportServerList,backupReportServerIPList,REPORT_SERVER_IP);

                // 更新图片下载备用IpList
                String BackupPicReportServer = (String)body.get("BackupPicReportServer");
                List<IpInfo> PicReportServerList = IpInfoManager.JsonStrToIpList(BackupPicReportServer);
                updateIpList(PicReportServerList,backupPicReportServerIPList,PIC_REPORT_IP);
            }
        }
    }
}
