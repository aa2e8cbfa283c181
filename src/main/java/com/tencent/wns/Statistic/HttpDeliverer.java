package com.tencent.wns.Statistic;

import com.tencent.wns.Configuration.IpInfoManager;
import com.tencent.wns.Tools.WNSLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * One HTTP request with a body, direct or through a proxy.
 */
public class HttpDeliverer {
	private static final String TAG = "Statistic.HttpDeliverer";

	public interface IProxy {
		enum ProxyMode {NeverTry, Direct, ViaProxy}

		String getHost();

		int getPort();

		/** The system's HTTP proxy, as IpInfoManager reads it. */
		IProxy Default = new IProxy() {
			public String getHost() {
				return IpInfoManager.Instance().getProxyIp();
			}

			public int getPort() {
				return IpInfoManager.Instance().getProxyPort();
			}
		};
	}

	/**
	 * Sends body to url (gzip-compressed when asked) and returns the HTTP status, or -1 when the
	 * request could not be made.
	 */
	public static int doRequest(String url, String method, byte[] body, boolean gzip, IProxy proxy) {
		HttpURLConnection conn = null;
		try {
			// an address without a scheme ("ip:port") is taken as http
			URL u = new URL(url.contains("://") ? url : "http://" + url);
			if (proxy != null && proxy.getHost() != null && proxy.getPort() > 0) {
				conn = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(proxy.getHost(), proxy.getPort())));
			} else {
				conn = (HttpURLConnection) u.openConnection();
			}
			conn.setRequestMethod(method);
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (body != null) {
				if (gzip) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					GZIPOutputStream gz = new GZIPOutputStream(bos);
					gz.write(body);
					gz.close();
					body = bos.toByteArray();
					conn.setRequestProperty("Content-Encoding", "gzip");
				}
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				byte[] buf = new byte[1024];
				while (in.read(buf) > 0) {
				}
				in.close();
			}
			return status;
		} catch (Exception e) {
			WNSLog.e(TAG, "doRequest " + url, e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
