package com.tencent.wns.Statistic;

import com.tencent.wns.LogReport.HttpReportSender;
import com.tencent.wns.Statistic.concept.Deliverer;

/**
 * HTTP deliverer that goes direct first and through the WAP proxy when that fails; the proxy
 * logic and setNetworkChanged are HttpReportSender's.
 */
public class WapProxyHttpDeliverer extends HttpReportSender implements Deliverer {

	public WapProxyHttpDeliverer(String serverURL) {
		super(serverURL);
	}
}
