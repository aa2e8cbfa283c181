/*
 * A single collector. onRequestComplete turns each finished request into a record, and collect
 * keeps it. The records list is the lock for the list and for maxCount. A config update makes
 * refreshSettings read the batch size from AccReportCount. init creates a deliverer, which this
 * class only returns through getDeliverer.
 */
package com.tencent.wns.Statistic;

import com.tencent.wns.Configuration.GlobalManager;
import com.tencent.wns.RequestManager.OnRequestCompleteListener;
import com.tencent.wns.RequestManager.Request;
import com.tencent.wns.Statistic.concept.Deliverer;
import com.tencent.wns.Statistic.concept.Statistic;
import com.tencent.wns.Tools.WNSLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the statistic records collected while working and writes them to the WNS log when
 * AccReportCount of them are kept, on forceDeliver, or on stopWork. No report server is named in
 * this client, so nothing is sent.
 */
public class WnsCollector implements OnRequestCompleteListener, GlobalManager.OnUpdateConfigListener {
	private static final String TAG = "Statistic.Collector";

	private static final WnsCollector instance = new WnsCollector();

	private final List<Statistic> records = new ArrayList<Statistic>();
	private Deliverer deliverer = null;
	/**
	 * 50 until refreshSettings runs, then at least 1.
	 */
	private int maxCount = 50;
	private volatile boolean working = false;

	public static WnsCollector Instance() {
		return instance;
	}

	public Statistic createWnsStatistic() {
		return new Statistic();
	}

	public void collect(Statistic statistic) {
		boolean full;
		synchronized (records) {
			// Records arriving before startWork or after stopWork, and null records, are dropped.
			if (!working || statistic == null) {
				return;
			}
			records.add(statistic);
			full = records.size() >= maxCount;
		}
		if (full) {
			forceDeliver();
		}
	}

	/** Hands the kept records on (to the log) and forgets them. */
	public void forceDeliver() {
		List<Statistic> out;
		synchronized (records) {
			// Copy and clear under the lock, then log outside it, so collect does not wait on
			// logging.
			out = new ArrayList<Statistic>(records);
			records.clear();
		}
		for (Statistic s : out) {
			WNSLog.i(TAG, s.toString());
		}
	}

	public void flush() {
		WNSLog.ensureLogsToFile();
	}

	public synchronized Deliverer getDeliverer() {
		return deliverer;
	}

	public synchronized void init() {
		if (deliverer == null) {
			deliverer = new WapProxyHttpDeliverer(null);
		}
	}

	public void refreshSettings() {
		GlobalManager.Settings settings = GlobalManager.Instance().getSettings();
		synchronized (records) {
			// AccReportCount 0 or below becomes 1, so each record is logged as soon as it is
			// collected.
			maxCount = Math.max(1, settings.AccReportCount);
		}
	}

	public void startWork() {
		working = true;
	}

	public void stopWork() {
		working = false;
		// working is cleared first, so no record can be added after this final delivery starts.
		forceDeliver();
	}

	@Override
	public void onRequestComplete(Request req, Object result) {
		Statistic s = createWnsStatistic();
		s.setValue(WnsKeys.CommandId, req.getCommand());
		s.setValue(WnsKeys.Sequence, req.getSeqNo());
		// A QmfDownstream result is recorded as its WNS code; any other result is stored as it is.
		s.setValue(WnsKeys.ResultCode_i, result instanceof QmfDownstream ? ((QmfDownstream) result).getWnsCode() : result);
		collect(s);
	}

	@Override
	public void onConfigUpdate(GlobalManager.Settings setting) {
		refreshSettings();
	}
}
