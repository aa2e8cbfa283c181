/*
 * Lazily created handler that decodes server-list pushes and replaces the optimum IP list with the
 * pushed entries. The isTesting flag gates the pushes: once a push has been decoded, later pushes
 * are dropped until speedTestComplete is called with false.
 */
package com.tencent.wns.Configuration;

import android.util.Log;

import com.tencent.wns.RequestManager.IPush;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.Tools.WupTool;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdServerListRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo;

import java.util.ArrayList;
import java.util.List;

public class ServerListResponse implements IPush, ISpeedTestCallback {
    private static final String TAG = "ServerListResponse";
    static ServerListResponse request = null;

    boolean isTesting = false;

    private ServerListResponse() {
    }

    public static ServerListResponse Instance() {
        if (request == null) {
            request = new ServerListResponse();
        }

        return request;
    }


    @Override
    public void handlePush(QmfDownstream request) {
        if (request.BusiBuff.length == 0) {
            WNSLog.e(TAG, "handlePush stream.BusiBuff.length = 0");
            return;
        }
        WNSLog.i(TAG,"handlePush ServerListResponse BusiBuff.length = "+request.BusiBuff.length);
        Log.i(TAG, "isTesting = " + isTesting);
        // While the flag is set, every push is dropped without being decoded.
        if (isTesting) {
            return;
        }

        WnsCmdServerListRsp rsp = WupTool.decodeWup(WnsCmdServerListRsp.class, request.BusiBuff);
        if (rsp != null) {
            isTesting = true;
            List<IpInfo> list = new ArrayList<IpInfo>();
            for (WnsIpInfo wnsIpInfo : rsp.optimumip) {
                // The type 0 given here is replaced by OPTIMUM_IP when updateOptimumIpList stamps
                // the entries.
                IpInfo info = IpInfoManager.toIpInfo(wnsIpInfo, 0);
                list.add(info);
            }
            //更新IP列表
            IpInfoManager.Instance().updateOptimumIpList(list);
            // Clearing the local list does not empty the cache, because saveToDabaBase added the
            // objects one by one to optimumIPList rather than keeping this list.
            rsp.optimumip.clear();
            list.clear();
        } else {
            WNSLog.e(TAG, "WnsCmdServerListRsp null");
        }
    }

    @Override
    public void speedTestComplete(boolean isTesting) {
        this.isTesting = isTesting;
    }

}
