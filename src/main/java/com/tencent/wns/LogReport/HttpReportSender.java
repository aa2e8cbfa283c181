/*
 * Posts encoded log reports over HTTP to a default server, with an optional backup server built
 * from the stored backup IP. request tries the default URL and, if that is not 200, the backup.
 * requestWithWapProxy wraps request and remembers in proxyMode whether the direct path or the WAP
 * proxy worked, so later reports skip the probing until setNetworkChanged resets it.
 */
package com.tencent.wns.LogReport;

import com.tencent.wns.Configuration.IpInfo;
import com.tencent.wns.Configuration.IpInfoManager;
import com.tencent.wns.Network.AndroidDevice;
import com.tencent.wns.Statistic.HttpDeliverer;
import com.tencent.wns.Statistic.HttpMultiServer;

public class HttpReportSender implements ISendReportCallback{

	public static final String TAG = "Statistic.Log.Counter";
	
	private String method = "POST";
	private boolean gzip = false;
	private HttpDeliverer.IProxy.ProxyMode proxyMode = HttpDeliverer.IProxy.ProxyMode.NeverTry;
	private HttpMultiServer servers;
	

	
	public HttpReportSender(String serverURL) {
		this.servers = new HttpMultiServer("http://wns.qq.com") {
			@Override
			public String acquireOptionalServer() {
				// No backup IP yields null, which leaves request with no second attempt.
				IpInfo ipInfo = IpInfoManager.Instance().getBackupServerIP();
				return ipInfo != null ? ("http://"+ ipInfo.getStringIp() +":"+ ipInfo.port) : null;
			}			
		};
		setServerURL(serverURL);
	}
	public HttpReportSender() {
		this("http://wns.qq.com");
	}

	
	public void setServerURL(String serverURL) {
		this.getServers().setDefaultServer(serverURL);
	}
	
	public HttpMultiServer getServers() {
		return this.servers;
	}
	
	
	

	@Override
	public boolean sendLogReport(byte[] logData) {
		if(logData == null) return false;
		return requestWithWapProxy(logData);
	}

	
	
	
	
	
	public void setNetworkChanged() {
		this.proxyMode = HttpDeliverer.IProxy.ProxyMode.NeverTry;
	}
	
	
	public static boolean isNetworkViaWAP() {
		int currentAPN = AndroidDevice.Instance().getAPNValue();
		return currentAPN == 2 || currentAPN == 8 || currentAPN == 4 || currentAPN == 6;
	}
	
	
	public int request(byte[] data, HttpDeliverer.IProxy proxy) {
		// Returns the HTTP status of the last attempt, or -1 when data is null.
		int resu = -1;
		if(data != null) {
			resu = HttpDeliverer.doRequest(getServers().getDefaultServer(), method, data, gzip, proxy);
			if(resu != 200) {
				String optionalServer  = getServers().getOptionalServer();
				if(optionalServer != null) {
					resu = HttpDeliverer.doRequest(optionalServer, method, data, gzip, proxy);
				}
			}
		}
		return resu;
	}
	
	public boolean requestWithWapProxy(byte[] data) {
		int resu = 200;
		// In NeverTry the direct path is probed first and the mode set from the result.
		if(this.proxyMode == HttpDeliverer.IProxy.ProxyMode.NeverTry) {
			resu = request(data, null);
			if(resu == 200) {
				this.proxyMode = HttpDeliverer.IProxy.ProxyMode.Direct;
			} else {
				// Only APN values 2, 4, 6 and 8 count as WAP; on other networks a failure leaves
				// NeverTry, so the next report probes again.
				if(isNetworkViaWAP()) {
					resu = request(data, HttpDeliverer.IProxy.Default);  // WapProxy
					if(resu == 200) {
						this.proxyMode = HttpDeliverer.IProxy.ProxyMode.ViaProxy;
					} else {
						this.proxyMode = HttpDeliverer.IProxy.ProxyMode.NeverTry;
					}					
				}
			}
		} else if (this.proxyMode == HttpDeliverer.IProxy.ProxyMode.Direct) {
			resu = request(data, null);
		} else if (this.proxyMode == HttpDeliverer.IProxy.ProxyMode.ViaProxy) {
			resu = request(data, HttpDeliverer.IProxy.Default);
		}
		return resu == 200;
	}
}
